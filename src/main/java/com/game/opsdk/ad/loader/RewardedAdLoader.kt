/*
 * Marks an AdLoader as rewarded by defaulting its type to REWARDED.
 */
package com.game.opsdk.ad.loader

import com.game.opsdk.ad.core.AdType

/**
 * 激励视频广告加载器
 */
interface RewardedAdLoader : AdLoader {
    override fun getAdType(): AdType = AdType.REWARDED
}
