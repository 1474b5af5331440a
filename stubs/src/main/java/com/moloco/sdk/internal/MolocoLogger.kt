// Stand-in for Moloco SDK object MolocoLogger: logs the SDK's messages.
package com.moloco.sdk.internal

import android.util.Log

object MolocoLogger {
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }
}
