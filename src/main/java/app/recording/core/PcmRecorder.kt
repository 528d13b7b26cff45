/*
 * Owns one AudioRecord per start. start opens it and checks the output file, marks the state
 * RECORD, and runs the subclass's startRecording on a new thread. stop marks STOP, waits for that
 * thread, releases the AudioRecord and then calls finishRecording. The output path is always the
 * given name plus ".wav".
 */
package app.recording.core

import android.media.AudioRecord
import net.pelrelin.app.RecorderBase
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Captures the AudioRecord of the given source into the recorder's file on a worker thread;
 * subclasses write the samples (startRecording) and finish the file once capture ends.
 */
abstract class PcmRecorder @Throws(RecorderBase.RecorderException::class) constructor(
    private val audioSource: Int,
    private val sampleRate: Int,
    private val channelConfig: Int,
    private val audioFormat: Int,
    private val filePathNoFormat: String
) : RecorderBase() {

    /**
     * getMinBufferSize returns a negative error code for parameters the device cannot handle. init
     * turns that into a RecorderException, so a constructed recorder has a positive buffer size.
     */
    private val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
    private var audioRecord: AudioRecord? = null
    private var captureThread: Thread? = null

    init {
        if (bufferSize <= 0) {
            throw RecorderException("Unsupported audio parameters", bufferSize)
        }
    }

    abstract fun startRecording()

    abstract fun finishRecording()

    fun getFilePath(): String = "$filePathNoFormat.wav"

    fun getSampleRate(): Int = sampleRate

    fun getChannelConfig(): Int = channelConfig

    fun getAudioFormat(): Int = audioFormat

    fun getBufferSize(): Int = bufferSize

    fun getAudioRecord(): AudioRecord? = audioRecord

    /**
     * 0 while no AudioRecord is open, that is before start and after stop.
     */
    override val audioSessionId: Int
        get() = audioRecord?.audioSessionId ?: 0

    override fun start() {
        val record = AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize)
        // A record that failed to initialize is released at once, so it does not hold the audio
        // input after the exception.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            throw RecorderException("AudioRecord could not be initialized", record.state)
        }
        try {
            // The capture thread writes the file, so one that cannot be opened fails the start.
            RandomAccessFile(getFilePath(), "rw").close()
        } catch (e: IOException) {
            record.release()
            throw RecorderException("Output file could not be opened", e, 0)
        }
        // audioRecord is stored only after both checks pass. state and startTime are set before
        // the thread is created, so they are already in place when the capture thread starts.
        audioRecord = record
        record.startRecording()
        state = RecorderState.RECORD
        startTime = System.currentTimeMillis()
        captureThread = Thread { startRecording() }.also { it.start() }
    }

    override fun stop() {
        // STOP is set before the join so that the capture thread can see it and end. The
        // AudioRecord is stopped and released only once that thread is done with it, and
        // finishRecording runs last, when no other thread is writing the file.
        state = RecorderState.STOP
        captureThread?.join()
        captureThread = null
        audioRecord?.stop()
        audioRecord?.release()
        audioRecord = null
        finishRecording()
    }
}
