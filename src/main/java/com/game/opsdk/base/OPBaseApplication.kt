/*
 * Initializes three SDK singletons when the app process starts, always in the same order: BI
 * first, then AB, then ad, with an info log before and after each one.
 */
package com.game.opsdk.base

import android.app.Application
import com.game.opsdk.ad.OpAdSdk
import com.game.opsdk.analytic.core.OPBISDK
import com.game.opsdk.utils.log.OpLogUtil
import com.game.sdk.abmodule.OpAbSdk

/**
 * OP SDK 基础 Application 类
 * 用于初始化BI SDK、AB SDK和广告 SDK
 */
class OPBaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        
        // 初始化 BI SDK
        OpLogUtil.i(TAG, "Starting OPBISDK initialization")
        // None of the three calls is wrapped in try/catch, so an exception here skips the AB and
        // ad initializations and propagates out of onCreate.
        OPBISDK.initialize(this)
        OpLogUtil.i(TAG, "OPBISDK initialized successfully")
        
        // 初始化 OpAb SDK
        OpLogUtil.i(TAG, "Starting OpAbSdk initialization")
        OpAbSdk.initialize(this)
        OpLogUtil.i(TAG, "OpAbSdk initialized successfully")
        
        // 初始化 OpAd SDK
        OpLogUtil.i(TAG, "Starting OpAdSdk initialization")
        OpAdSdk.initialize(this)
        OpLogUtil.i(TAG, "OpAdSdk initialized successfully")
    }
    
    companion object {
        private const val TAG = "OPBaseApplication"
    }
}
