/*
 * Defines the closed set of ad analytics events as singleton objects. Each object carries the
 * exact event-name string in value, and may carry a human-readable note in description. Because
 * the class is sealed, every key lives in this file, so a `when` over EventKey can cover all
 * cases. ThirdPartyEventReporter passes a key's value as the event name when it sends an event.
 */
package com.game.opsdk.ad.report

/**
 * value is the string sent as the event name. description defaults to an empty string when it is
 * omitted, as it is for the two third-party keys and the last four mibefen keys.
 */
sealed class EventKey(
    val value: String,
    val description: String = ""
) {

    // ad 相关
    object SnailAdAdRequest : EventKey(
        "snail_ad_request",
        "广告请求开始"
    )

    /**
     * The ad keys follow one lifecycle: request, then fill or fill_error, then is_ready, then show
     * or show_error, then click and close.
     */
    object SnailAdAdFill : EventKey(
        "snail_ad_fill",
        "广告请求成功，广告填充开始"
    )

    object SnailAdAdFillError : EventKey(
        "snail_ad_fill_error",
        "广告请求失败"
    )

    object SnailAdAdIsReady : EventKey(
        "snail_ad_is_ready",
        "广告已就绪，可以展示"
    )

    object SnailAdAdShow : EventKey(
        "snail_ad_show",
        "广告已展示"
    )

    object SnailAdAdShowError : EventKey(
        "snail_ad_show_error",
        "广告展示失败"
    )

    object SnailAdAdClick : EventKey(
        "snail_ad_click",
        "广告已点击"
    )

    object SnailAdAdClose : EventKey(
        "snail_ad_close",
        "广告已关闭"
    )

    // 配置更新出错时上报的事件
    object SnailAdConfigUpdateError : EventKey(
        "snail_ad_config_update_error",
        "获取远端配置到存储到本地过程中，发生错误后记录",
    )

    // SDK 初始化相关事件
    object SnailAdCoreInit : EventKey(
        "snail_ad_core_init",
        "SDK 初始化完成"
    )
    /**
     * This is the failure counterpart of SnailAdCoreInit, so one initialization attempt reports
     * one of the two.
     */
    object SnailAdCoreInitError : EventKey(
        "snail_ad_core_init_error",
        "SDK 初始化失败"
    )

    /**
     * The two banner keys record when a banner is shown and how long it stays on screen.
     */
    object SnailAdBannerShowTiming : EventKey(
        "snail_ad_banner_show_timing",
        "Banner 广告展示时机"
    )
    object SnailAdBannerDuration : EventKey(
        "snail_ad_banner_duration",
        "Banner 广告展示时长"
    )

    /**
     * This key is only for in-house integrations of third-party platforms.
     */
    object SnailAdShowCallbackReceived : EventKey(
        "snail_ad_show_callback_received",
        "仅 in-house 接入三方平台发送"
    )
    object SnailAdRewardedCallbackReceived : EventKey(
        "snail_ad_rewarded_callback_received",
        "记录激励视频激励成功的数量"
    )
    object SnailAdMediationCallbackReceived : EventKey(
        "snail_ad_mediation_callback_received",
        "记录三方 Mediation 给予的价值信息"
    )

    // 第三方打点
    object AppsFlyerAdImpression : EventKey("af_sdk_adrevenue")
    /**
     * These two keys keep the names used by the external services rather than the snail_ad_
     * prefix. AppsFlyerAdImpression's value is the revenue event name that
     * reportAppsFlyerAdRevenue sends.
     */
    object FirbaseAdImpression : EventKey("ad_impression")



    /**
     * mibefen
     */
    object AdcMibefenFinished :  EventKey(
        "adc_mibefen_finished",
        "appharbr初始化结束"
    )
    /**
     * The mibefen keys use the adc_ prefix.
     */
    object AdcMibefenConfigChange : EventKey(
        "adc_mibefen_config_change",
        "SDK读取到ab下发的appharbr apikey发生变化的时候"
    )

    object AdcMibefenIncident : EventKey(
        "adc_mibefen_incident",
    )

    object AdcMibefenAnalyzed : EventKey(
        "adc_mibefen_analyzed",
    )

    object AdcMibefenBlocked : EventKey(
        "adc_mibefen_blocked",
    )

    object AdcMibefenCacheRemove : EventKey(
        "adc_mibefen_cache_remove",
    )

}
