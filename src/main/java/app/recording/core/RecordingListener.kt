/*
 * Callbacks that NativeProcessing fires when recording starts, stops and finishes.
 */
package app.recording.core

interface RecordingListener {

    fun onRecordingStarted()
    fun onRecordingFinished()
    fun onRecordingStopped()
}
