package com.game.opsdk.ad.loader

import com.game.opsdk.ad.core.AdRequest
import com.game.opsdk.ad.core.AdType

/**
 * 统一广告加载器接口
 */
interface AdLoader {
    /**
     * 获取广告类型
     */
    fun getAdType(): AdType

    /**
     * 加载广告
     */
    fun loadAd(request: AdRequest): Boolean

    /**
     * 显示广告
     */
    fun showAd(request: AdRequest): Boolean

    /**
     * 检查广告是否准备好
     */
    fun isAdReady(adUnitId: String): Boolean

    /**
     * 销毁广告资源
     */
    fun destroyAd(adUnitId: String)
}
