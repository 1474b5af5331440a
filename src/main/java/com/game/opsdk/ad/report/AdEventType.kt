package com.game.opsdk.ad.report

/**
 * 广告事件类型
 */
enum class AdEventType {
    /** 广告请求 */
    REQUEST,

    /** 广告请求成功 */
    REQUEST_SUCCESS,

    /** 广告请求失败 */
    REQUEST_FAIL,

    /** 广告展示 */
    IMPRESS,

    /** 广告展示失败 */
    SHOW_FAIL,

    /** 广告点击 */
    CLICK,

    /** 广告关闭 */
    CLOSE,

    /** 广告是否就绪 */
    IS_READY,

    /** 激励视频开始播放 */
    VIDEO_START,

    /** 激励视频播放结束 */
    VIDEO_END,

    /** 激励视频完成 */
    VIDEO_CONDUCT,

    /** 收益上报 */
    REVENUE_SUCCESS,

    /** 中介请求失败 */
    REQUEST_MEDIATION_FAIL,

    /** 广告拦截 */
    INTERCEPT
}
