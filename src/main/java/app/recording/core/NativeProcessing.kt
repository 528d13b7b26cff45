/*
 * Sets up a ProcessingBase for 8000 Hz mono WAV recording and passes its start, stop and release
 * events on to the RecordingListener it was given. notifyStarted runs the base step before telling
 * the listener, and release destroys the processing before reporting it finished.
 */
package app.recording.core

import android.media.MediaRecorder
import net.pelrelin.app.ProcessingBase
import net.pelrelin.app.RecorderBase.RecorderConstants

class NativeProcessing(var nativeRecordingListener: RecordingListener) : ProcessingBase() {

    override fun onStopped() {
        nativeRecordingListener.onRecordingStopped()
    }

    override fun release() {
        onDestroy()
        nativeRecordingListener.onRecordingFinished()
    }

    override fun notifyStarted() {
        super.notifyStarted()
        nativeRecordingListener.onRecordingStarted()
    }

    /**
     * Picks recorder type 1, the default audio source, channel 0 without stereo, and no start
     * delay.
     */
    override fun configure() {
        setRecorderType(RecorderConstants.FIRST_CODE)
        setAudioSource(MediaRecorder.AudioSource.DEFAULT)
        setAudioChannel(0)
        setStereo(false)
        setSampleRate(8000)
        setStartDelay(0)
        setOutputFormat(ProcessingBase.OutputFormat.WAV)
    }

    override fun supportsPause(): Boolean {
        return true
    }

    override fun getRetryCount(): Int {
        return 0
    }

    override fun getFilePath(): String {
        return createFilePath()
    }
}
