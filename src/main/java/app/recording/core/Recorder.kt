/*
 * Read-only view of a recorder's status, elapsed time and audio session, plus start and stop.
 */
package app.recording.core

interface Recorder {
    val isRecording: Boolean
    val duration: Long
    val audioSessionId: Int

    fun start()
    fun stop()
}
