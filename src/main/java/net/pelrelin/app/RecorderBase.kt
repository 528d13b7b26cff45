/*
 * Base for recorders, holding the recording state and start time that subclasses share.
 * isRecording is true only in RECORD, and duration treats a startTime of -1 as not started.
 */
package net.pelrelin.app

import app.recording.core.Recorder

abstract class RecorderBase : Recorder {

    var state: RecorderState = RecorderState.STOP

    var startTime: Long = -1L

    override val isRecording: Boolean
        get() = state == RecorderState.RECORD

    /**
     * Counts wall-clock milliseconds since startTime, with nothing taken off for pauses: a start
     * at 1000 read at 4500 gives 3500.
     */
    override val duration: Long
        get() {
            return if (startTime == -1L)
                0
            else
                System.currentTimeMillis() - startTime
        }

    enum class RecorderState {
        RECORD,
        PAUSE,
        STOP
    }

    class RecorderException : Exception {
        constructor(message: String, errorCode: Int) : super(message)
        constructor(message: String, throwable: Throwable, errorCode: Int) : super(message, throwable)
    }

    object RecorderConstants {

        fun getFirstCode(): Int {
            return FIRST_CODE
        }

        fun getSecondCode(): Int {
            return SECOND_CODE
        }

        fun getThirdCode(): Int {
            return THIRD_CODE
        }

        const val FIRST_CODE = 1
        const val SECOND_CODE = 2
        const val THIRD_CODE = 3
    }
}
