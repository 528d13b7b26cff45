/*
 * Builds recorders; every call returns a WavRecorder with the arguments passed unchanged, and its
 * constructor may throw RecorderException.
 */
package app.recording.core

import net.pelrelin.app.RecorderBase

object RecorderFactory {

    @Throws(RecorderBase.RecorderException::class)
    fun createRecorder(
        audioSource: Int,
        sampleRate: Int,
        channelConfig: Int,
        audioFormat: Int,
        filePathNoFormat: String
    ): Recorder {
        return WavRecorder(audioSource, sampleRate, channelConfig, audioFormat, filePathNoFormat)
    }
}
