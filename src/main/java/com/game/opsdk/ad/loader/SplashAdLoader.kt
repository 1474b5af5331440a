/*
 * Marks an AdLoader as splash by defaulting its type to SPLASH.
 */
package com.game.opsdk.ad.loader

import com.game.opsdk.ad.core.AdType

/**
 * 开屏广告加载器
 */
interface SplashAdLoader : AdLoader {
    override fun getAdType(): AdType = AdType.SPLASH

}
