/*
 * Marks an AdLoader as native by defaulting its type to NATIVE.
 */
package com.game.opsdk.ad.loader

import com.game.opsdk.ad.core.AdType

/**
 * 原生广告加载器
 */
interface NativeAdLoader : AdLoader {
    override fun getAdType(): AdType = AdType.NATIVE
}
