/*
 * Marks an AdLoader as interstitial by defaulting its type to INTERSTITIAL.
 */
package com.game.opsdk.ad.loader

import com.game.opsdk.ad.core.AdType

/**
 * 插屏广告加载器
 */
interface InterstitialAdLoader : AdLoader {
    override fun getAdType(): AdType = AdType.INTERSTITIAL
}
