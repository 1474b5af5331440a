/*
 * Stores the application for ContextHolder and sets up logging with the debug flag.
 */
package com.game.opsdk.utils

import android.app.Application
import com.game.opsdk.utils.log.OpLogUtils

object OpSDKUtil {
    // 初始化sdk util
    fun initSDKUtil(application: Application, debug: Boolean = false) {
        ContextHolder.application = application
        OpLogUtils.initialize(debug)
    }
}
