/*
 * Banner adapter whose onAdClosed and onAdClicked only delegate to the base handlers, so each
 * reaches both the listener and AdCallbackHelper.
 */
package com.game.opsdk.ad.loader

import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdType

/**
 * 横幅广告监听器适配器
 */
class BannerListenerAdapter(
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
