package com.game.opsdk.analytic.core

import android.app.Application

/**
 * 统计 SDK 入口类
 *
 * 这是游戏发行商调用的 BI SDK 入口
 *
 * 使用方式：
 * ```kotlin
 * OPBISDK.initialize(application)
 * ```
 */
object OPBISDK {
    /**
     * 初始化 SDK，交由 OPAnalyticsSDK 完成
     *
     * @param application Application 实例
     */
    fun initialize(application: Application) {
        // All setup is delegated; this object holds no state of its own.
        OPAnalyticsSDK.initialize(application)
    }
}
