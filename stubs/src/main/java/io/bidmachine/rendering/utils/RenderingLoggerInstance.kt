// Stand-in for BidMachine rendering SDK class RenderingLoggerInstance: the renderer's logger.
package io.bidmachine.rendering.utils

import android.util.Log
import io.bidmachine.util.log.LoggerInstance

class RenderingLoggerInstance : LoggerInstance {
    override fun log(message: String) {
        Log.d("BidMachineRendering", message)
    }
}
