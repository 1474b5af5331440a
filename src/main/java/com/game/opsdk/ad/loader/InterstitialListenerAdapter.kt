/*
 * Interstitial adapter that adds onAdClosed and onAdClicked. Each only calls the base close or
 * click handler, so every event notifies both the caller's listener and AdCallbackHelper.
 */
package com.game.opsdk.ad.loader

import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdType

/**
 * 插屏广告监听器适配器
 * 供 InterstitialProxyListener 使用，直接通知用户的 AdListener
 */
class InterstitialListenerAdapter(
    adType: AdType,
    adUnitId: String,
    listener: AdListener?
) : AdListenerAdapter(adType, adUnitId, listener) {

    fun onAdClosed() {
        super.onAdClose()
    }

    fun onAdClicked() {
        super.onAdClick()
    }
}
