package net.pelrelin.app

import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Bundle
import app.recording.core.Processing
import app.recording.core.Recorder
import app.recording.core.RecorderFactory
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Records one call through RecorderFactory: start() takes the setup from configure(),
 * restoreState() takes the call's file and limit (recording needs not its number or side)
 * and begins capture.
 * Listeners hear started on capture, stopped when the recorder cannot start, and finished
 * through release() when the limit is reached.
 */
abstract class ProcessingBase : Processing {

    enum class OutputFormat { WAV }

    /** The Bundle keys of one call. */
    class BundleKeys {
        fun filePath(): String = "processing_file_path"
        fun maxMinutes(): String = "processing_max_minutes"
        fun phoneNumber(): String = "processing_phone_number"
        fun callSide(): String = "processing_call_side"

        companion object {
            @JvmField
            val INSTANCE = BundleKeys()
        }
    }

    /** The call sides. */
    class CallSide {
        fun incoming(): Int = 0
        fun outgoing(): Int = 1

        companion object {
            @JvmField
            val INSTANCE = CallSide()
        }
    }

    private var audioSource = MediaRecorder.AudioSource.MIC
    private var stereo = false
    private var sampleRate = 8000
    private var startDelay = 0
    private var recorder: Recorder? = null
    private var limitTimer: Timer? = null

    private var callPath: String? = null

    abstract fun configure()

    abstract fun supportsPause(): Boolean

    abstract fun getRetryCount(): Int

    open fun getFilePath(): String = createFilePath()

    open fun onStopped() {}

    open fun notifyStarted() {}

    open fun release() {
        onDestroy()
    }

    fun setRecorderType(type: Int) {}
    fun setAudioSource(source: Int) { audioSource = source }
    fun setAudioChannel(channel: Int) {}
    fun setStereo(stereo: Boolean) { this.stereo = stereo }
    fun setSampleRate(rate: Int) { sampleRate = rate }
    fun setStartDelay(delay: Int) { startDelay = delay }
    fun setOutputFormat(format: OutputFormat) {}

    /** The call's file path without its extension; the recorder adds its own. */
    fun createFilePath(): String {
        val path = callPath ?: return ""
        val dot = path.lastIndexOf('.')
        return if (dot > path.lastIndexOf('/')) path.substring(0, dot) else path
    }

    override fun start() {
        configure()
    }

    override fun restoreState(bundle: Bundle) {
        val keys = BundleKeys.INSTANCE
        callPath = bundle.getString(keys.filePath())
        val maxMinutes = bundle.getInt(keys.maxMinutes(), -1)
        if (startDelay > 0) Thread.sleep(startDelay.toLong())
        val channelConfig = if (stereo) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        try {
            recorder = RecorderFactory.createRecorder(audioSource, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, getFilePath()).also { it.start() }
        } catch (e: Exception) {
            recorder = null
            onStopped()
            return
        }
        notifyStarted()
        if (maxMinutes > 0) {
            limitTimer = Timer().apply { schedule(maxMinutes * 60_000L) { release() } }
        }
    }

    override fun onDestroy() {
        limitTimer?.cancel()
        limitTimer = null
        recorder?.stop()
        recorder = null
    }
}
