package com.game.opsdk.ad.core

import com.game.opsdk.ad.model.AdEvent

/**
 * 广告事件监听器
 *
 * 可使用 [AdListenerFactory.create] 创建默认实现，
 * 需要自定义逻辑时手动实现此接口。
 */
interface AdListener {

    /** 广告加载成功 */
    fun onAdLoaded(adType: AdType, adUnitId: String, networkName: String? = null) {}

    /** 广告已展示 */
    fun onAdDisplayed(adType: AdType, adUnitId: String, networkName: String? = null) {}

    /** 广告已关闭 */
    fun onAdClosed(adType: AdType, adUnitId: String, networkName: String? = null) {}

    /** 广告被点击 */
    fun onAdClicked(adType: AdType, adUnitId: String, networkName: String? = null) {}

    /** 广告展示失败 */
    fun onAdDisplayFailed(adType: AdType, adUnitId: String, error: AdError) {}

    /** 广告加载失败 */
    fun onAdLoadFailed(adType: AdType, adUnitId: String, error: AdError) {}

    /** 激励广告奖励 */
    fun onUserRewarded(adUnitId: String, reward: AdReward) {}

    /** 广告收益数据 */
    fun onAdRevenue(adType: AdType, adUnitId: String, adEvent: AdEvent) {}
}
