/*
 * Loads a MAX banner into a container supplied by the caller and reports its life to a
 * BannerProxyListener. loadBanner tears down any earlier view, resets base state and builds a new
 * MaxAdView, whose listener is passed through mibeFenListener. It then adds the view to the
 * container and starts the load, and a successful load is reported as both loaded and shown. show
 * makes the container visible and starts auto refresh, while destroy detaches the view and drops
 * the references before the base destroy.
 */
package com.game.opsdk.ad.provider.max

import android.app.Activity
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.game.opsdk.ad.base.BaseBannerAd
import com.game.opsdk.ad.config.AdErrorCode
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.proxy.BannerProxyListener
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * MAX 横幅广告：加载成功即在容器中展示
 */
class MaxBannerAd : BaseBannerAd() {

    private var adView: MaxAdView? = null
    private var proxyListener: BannerProxyListener? = null

    override fun loadBanner(activity: Activity?, zoneAdId: String?, container: ViewGroup?, proxyListener: BannerProxyListener?) {
        // Invalid input is reported through the listener that was passed in and leaves any current
        // banner untouched.
        if (activity == null || zoneAdId.isNullOrEmpty() || container == null) {
            notifyAdError(proxyListener, AdErrorCode.AD_REQUEST_INVALID_PARAMS.toInt(), "activity、zoneId 或容器为空")
            return
        }
        // The earlier view is stopped, removed from the old container and destroyed before the
        // fields change, so repeated loads do not stack views.
        adView?.let { old ->
            old.stopAutoRefresh()
            bannerContainer?.removeView(old)
            old.destroy()
        }
        adView = null
        resetState()
        this.zoneId = zoneAdId
        this.proxyListener = proxyListener
        this.bannerContainer = container
        setActivityRef(activity)
        proxyListener?.setAdZoneId(zoneAdId)

        val view = MaxAdView(zoneAdId, activity)
        view.setListener(mibeFenListener(view, AdFormat.BANNER, object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // The loaded ad's revenue is kept as the eCPM value.
                ecpmValue = ad.revenue
                notifyPlatformAdSuccess(proxyListener, ad, MaxRewardAd.PLATFORM_MAX)
                notifyAdLoad(proxyListener)
                // Show is reported together with load because the view already sits in the
                // container, and onAdDisplayed stays empty.
                notifyAdShow(proxyListener)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // A load failure sends the platform error with a null ad and 1, plus the general
                // ad error. A display failure passes the ad and 2 and raises no general error.
                notifyPlatformAdError(proxyListener, null, MaxRewardAd.PLATFORM_MAX, 1, error.code, error.message)
                notifyAdError(proxyListener, error.code, error.message)
            }

            override fun onAdDisplayed(ad: MaxAd) {}

            override fun onAdHidden(ad: MaxAd) {}

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                notifyPlatformAdError(proxyListener, ad, MaxRewardAd.PLATFORM_MAX, 2, error.code, error.message)
            }

            override fun onAdClicked(ad: MaxAd) {
                notifyAdClick(proxyListener)
            }

            override fun onAdExpanded(ad: MaxAd) {}

            override fun onAdCollapsed(ad: MaxAd) {}
        }))
        // Each paid event becomes a revenue report for this banner's placementId.
        view.setRevenueListener(MaxRevenueListener.create(AdType.BANNER, placementId) { paidAd ->
            notifyAdRevenue(proxyListener, paidAd)
        })
        adView = view
        // The banner fills the container's width and takes its content's height.
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The start event is sent before loadAd, so it precedes any load result.
        notifyPlatformAdStart(proxyListener, null, MaxRewardAd.PLATFORM_MAX)
        view.loadAd()
    }

    override fun show() {
        // Both calls are null-safe, so show before any loadBanner does nothing.
        bannerContainer?.visibility = android.view.View.VISIBLE
        startAutoRefresh()
    }

    override fun startAutoRefresh() {
        adView?.startAutoRefresh()
    }

    override fun stopAutoRefresh() {
        adView?.stopAutoRefresh()
    }

    /**
     * 关闭横幅：通知关闭
     */
    fun close() {
        // Only notifies; the view stays in the container until destroy.
        notifyAdClose(proxyListener)
    }

    override fun destroy() {
        // Stopped and detached before being destroyed; once the fields are null, show and refresh
        // calls have nothing to act on.
        adView?.let { view ->
            view.stopAutoRefresh()
            bannerContainer?.removeView(view)
            view.destroy()
        }
        adView = null
        bannerContainer = null
        proxyListener = null
        super.destroy()
    }
}
