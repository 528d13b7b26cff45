/*
 * Holds the current Processing; start must run first, because release and restoreState read the
 * lateinit field and throw until it is set.
 */
package app.recording.core

import android.os.Bundle

class ProcessingManager {

    lateinit var processing: Processing

    fun start(nativeRecordingListener: RecordingListener) {
        processing = NativeProcessing(nativeRecordingListener)
        processing.start()
    }

    fun release() {
        processing.onDestroy()
    }

    fun restoreState(bundle: Bundle) {
        processing.restoreState(bundle)
    }
}
