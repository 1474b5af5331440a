/*
 * Suspends until the MAX SDK finishes or abandons initialization, then reports whether it
 * succeeded.
 */
package com.game.opsdk.ad.dispatcher

import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.provider.max.MaxAdProvider
import com.game.opsdk.ad.provider.max.MaxAdSDK
import com.game.opsdk.utils.log.OpLogUtil
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.waitForMaxAdProviderInitialization(provider: MaxAdProvider, adData: OPAdData): Boolean {
    val isMaxInitialized = MaxAdSDK.waitForInitialization()
    if (isMaxInitialized) {
        OpLogUtil.d("OPAdLog", "MaxAdProvider 初始化成功")
        // Factories are registered and B2B ad units handled only after a successful init. On
        // timeout or failure nothing is registered and false is returned.
        provider.registerAdFactories()
        AdRequestDispatcher.handleB2BAdUnitDisable(adData)
    } else {
        OpLogUtil.e("OPAdLog", "MaxAdProvider 初始化超时或失败")
    }
    return isMaxInitialized
}
