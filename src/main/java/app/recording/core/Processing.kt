/*
 * Contract for a recording pipeline that can start, restore saved state and be destroyed.
 */
package app.recording.core

import android.os.Bundle

interface Processing {

    fun start()

    fun restoreState(bundle: Bundle)

    fun onDestroy()
}
