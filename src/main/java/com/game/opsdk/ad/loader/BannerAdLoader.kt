/*
 * Extends AdLoader for banners: it fixes the type to BANNER, builds the banner View inside a given
 * container, and starts or stops auto-refresh per ad unit ID.
 */
package com.game.opsdk.ad.loader

import android.view.View
import android.view.ViewGroup
import com.game.opsdk.ad.core.AdRequest
import com.game.opsdk.ad.core.AdType

/**
 * 横幅广告加载器
 */
interface BannerAdLoader : AdLoader {
    override fun getAdType(): AdType = AdType.BANNER

    /**
     * 创建横幅广告 View
     */
    fun createBannerView(
        request: AdRequest,
        container: ViewGroup
    ): View?

    /**
     * 开始自动刷新
     */
    fun startAutoRefresh(adUnitId: String)

    /**
     * 停止自动刷新
     */
    fun stopAutoRefresh(adUnitId: String)
}
