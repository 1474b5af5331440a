/*
 * Turns an AdRequest into an AdRequestDispatcher load call for rewarded, interstitial and banner
 * ads. loadAd first requires an Activity. It then wraps the caller's AdListener in a type-specific
 * adapter inside a matching proxy listener and gives that proxy this loader's OPAdData. Finally it
 * picks the dispatcher call by ad type. Readiness checks go to AdCacheManager, destroy shuts down
 * the dispatcher, and showAd does nothing.
 */
package com.game.opsdk.ad.loader

import android.app.Activity
import android.view.ViewGroup
import com.game.opsdk.ad.cache.AdCacheManager
import com.game.opsdk.ad.core.AdError
import com.game.opsdk.ad.core.AdListener
import com.game.opsdk.ad.core.AdRequest
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.dispatcher.AdRequestDispatcher
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.proxy.BannerProxyListener
import com.game.opsdk.ad.proxy.BaseProxyListener
import com.game.opsdk.ad.proxy.InterstitialProxyListener
import com.game.opsdk.ad.proxy.RewardVideoProxyListener
import com.game.opsdk.utils.log.OpLogUtil

/**
 * APP统一接口广告加载管理器
 *
 * - 支持激励视频、插屏、横幅广告
 * - 通过代理监听器把请求交给 AdRequestDispatcher
 * - 对外暴露统一的 AdListener 接口
 */
class UnifiedAdLoader(private val adData: OPAdData) {
    /**
     * 加载广告
     *
     * @param request 请求对象，包含所有广告参数
     * @return 广告请求是否成功
     */
    fun loadAd(request: AdRequest): Boolean {
        val adType = request.adType
        val activity = request.activity
        // Without an Activity the listener gets a load failure with code -1, and no proxy is built
        // and no dispatcher call is made.
        if (activity == null) {
            OpLogUtil.e("OPAdLog", "需要 Activity")
            request.listener?.onAdLoadFailed(
                adType,
                request.adUnitId,
                AdError(-1, "Activity is required")
            )
            return false
        }
        // createProxyListener throws IllegalArgumentException for any type other than REWARDED,
        // INTERSTITIAL and BANNER, so such a request ends here with that exception.
        val proxyListener = createProxyListener(adType, request.listener, request.adUnitId).apply {
            // The proxy gets the same OPAdData that this loader later passes to
            // AdRequestDispatcher.
            setAdData(this@UnifiedAdLoader.adData)  // 设置 adData
        }

        return when (adType) {
            AdType.REWARDED -> loadRewardedAd(activity, request, proxyListener)
            AdType.INTERSTITIAL -> loadInterstitialAd(activity, request, proxyListener)
            AdType.BANNER -> loadBannerAd(activity, request, proxyListener)
            else -> {
                OpLogUtil.e("OPAdLog", "不支持的广告类型: $adType")
                false
            }
        }
    }

    /**
     * 创建代理监听器
     */
    private fun createProxyListener(
        adType: AdType,
        listener: AdListener?,
        adUnitId: String
    ): BaseProxyListener {
        // Each type pairs its own adapter, which reports to the caller's listener, with the proxy
        // class that the matching dispatcher method accepts.
        return when (adType) {
            AdType.REWARDED -> {
                val adapter = RewardVideoListenerAdapter(adType, adUnitId, listener)
                RewardVideoProxyListener(adUnitId, adapter)
            }
            AdType.INTERSTITIAL -> {
                val adapter = InterstitialListenerAdapter(adType, adUnitId, listener)
                InterstitialProxyListener(adUnitId, adapter)
            }
            AdType.BANNER -> {
                val adapter = BannerListenerAdapter(adType, adUnitId, listener)
                BannerProxyListener(adUnitId, adapter)
            }
            else -> throw IllegalArgumentException("Unsupported ad type: $adType")
        }
    }

    /**
     * 加载激励视频广告
     *
     * @param activity 目标 Activity
     * @param request 广告请求
     * @param proxyListener 代理监听器
     */
    @Suppress("UNUSED_PARAMETER")
    private fun loadRewardedAd(
        activity: Activity,
        request: AdRequest,
        proxyListener: BaseProxyListener
    ): Boolean {
        // The type check makes the smart cast possible. loadAd always pairs REWARDED with a
        // RewardVideoProxyListener, so the false branch runs only if that pairing changes.
        return if (proxyListener is RewardVideoProxyListener) {
            AdRequestDispatcher.loadRewardVideo(
                activity,
                adData,
                proxyListener
            )
        } else {
            false
        }
    }

    /**
     * 加载插屏广告
     *
     * @param activity 目标 Activity
     * @param request 广告请求
     * @param proxyListener 代理监听器
     */
    @Suppress("UNUSED_PARAMETER")
    private fun loadInterstitialAd(
        activity: Activity,
        request: AdRequest,
        proxyListener: BaseProxyListener
    ): Boolean {
        return if (proxyListener is InterstitialProxyListener) {
            AdRequestDispatcher.loadInterstitial(
                activity,
                adData,
                proxyListener
            )
        } else {
            false
        }
    }

    /**
     * 加载横幅广告
     *
     * @param activity 目标 Activity
     * @param request 广告请求
     * @param proxyListener 代理监听器
     */
    private fun loadBannerAd(
        activity: Activity,
        request: AdRequest,
        proxyListener: BaseProxyListener
    ): Boolean {
        // The container is read from request.extras under the key "container". A missing entry or
        // a non-ViewGroup value becomes null, and the load returns false without telling the
        // listener.
        val container = request.extras?.get("container") as? ViewGroup
        if (container != null && proxyListener is BannerProxyListener) {
            return AdRequestDispatcher.loadBanner(
                activity,
                adData,
                container,
                proxyListener
            )
        } else {
            OpLogUtil.e("OPAdLog", "横幅广告需要容器 ViewGroup")
            return false
        }
    }

    /**
     * 显示广告（已废弃，只记录警告）
     *
     * @return 始终返回 false
     */
    fun showAd(request: AdRequest, zoneId: String): Boolean {
        // Always returns false without loading or showing anything; request and zoneId are
        // ignored.
        OpLogUtil.w("OPAdLog", "showAd() 已废弃，请直接使用 AdRequestDispatcher")
        return false
    }


    /**
     * 检查广告是否准备好
     *
     * @param adUnitId 广告单元 ID
     * @param adType 广告类型
     */
    fun isAdReady(
        adUnitId: String,
        adType: AdType,
        sendEvent: Boolean = false,
        position: String? = null,
        adShowId: String? = null
    ): Boolean {
        // The answer comes entirely from AdCacheManager, which receives all five arguments
        // unchanged; this loader keeps no readiness state of its own.
        return AdCacheManager.hasCachedAd(adUnitId, adType, sendEvent, position, adShowId)
    }

    /**
     * 销毁所有广告资源
     */
    fun destroy() {
        OpLogUtil.d("OPAdLog", "UnifiedAdLoader 已销毁")
        // The call passes no reference to this loader, so it acts on AdRequestDispatcher as a
        // whole, not only on loads started here.
        AdRequestDispatcher.destroy()
    }
}
