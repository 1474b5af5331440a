// Stand-in for BidMachine rendering SDK object ErrorReporter: logs an error the renderer caught.
package io.bidmachine.rendering.internal

import android.util.Log

object ErrorReporter {
    fun report(error: Throwable) {
        Log.w("BidMachineRendering", error)
    }
}
