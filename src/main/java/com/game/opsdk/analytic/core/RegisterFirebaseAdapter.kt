/*
 * Registers a Firebase analytics adapter with OPAnalyticsSDK under the FIREBASE adapter name,
 * catching any Exception so that a failed registration is only logged.
 */
package com.game.opsdk.analytic.core

import app.analytics.bisdk.AdapterName
import app.analytics.firebase.FirebaseAnalyticsAdapter
import com.game.opsdk.analytic.core.adapter.AdapterConfig
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 注册 Firebase 适配器
 *
 * 在后台线程中调用，失败时只记录日志
 */
internal fun registerFirebaseAdapter(
    adapter: FirebaseAnalyticsAdapter,
    config: AdapterConfig
) {
    try {
        OPAnalyticsSDK.registerAdapter(
            adapterName = AdapterName.FIREBASE,
            adapter = adapter,
            config = config
        )
    } catch (e: Exception) {
        // The error stops here, so the calling thread gets no sign of the failure.
        OpLogUtil.e(
            "BISDKAnalytics",
            "在后台线程初始化 Firebase Adapter 失败",
            e
        )
    }
}
