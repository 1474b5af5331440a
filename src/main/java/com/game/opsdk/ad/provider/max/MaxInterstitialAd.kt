/*
 * Loads and shows a MAX interstitial and reports its events to an InterstitialProxyListener.
 * loadInterstitial checks input, resets base state and applies the optional OPAdData. It then
 * builds a new MAX interstitial, whose listener goes through mibeFenListener, and starts the load.
 * The loaded MaxAd is kept, so a show attempted before readiness can still be reported against it.
 * destroy releases the MAX object and the references.
 */
package com.game.opsdk.ad.provider.max

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.game.opsdk.ad.base.BaseInterstitialAd
import com.game.opsdk.ad.config.AdErrorCode
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.model.OPAdData
import com.game.opsdk.ad.proxy.InterstitialProxyListener
import com.game.opsdk.utils.log.OpLogUtil
import com.applovin.mediation.ads.MaxInterstitialAd as MaxSdkInterstitialAd
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * MAX 插屏广告
 */
class MaxInterstitialAd : BaseInterstitialAd() {

    private var interstitialAd: MaxSdkInterstitialAd? = null
    private var proxyListener: InterstitialProxyListener? = null
    /**
     * Null until onAdLoaded and again after destroy. It is passed to the not-ready error so the
     * report carries the ad when one was loaded.
     */
    private var maxAd: MaxAd? = null

    override fun loadInterstitial(activity: Activity?, adData: OPAdData?, zoneId: String?, proxyListener: InterstitialProxyListener?) {
        if (activity == null || zoneId.isNullOrEmpty()) {
            notifyAdError(proxyListener, AdErrorCode.AD_REQUEST_INVALID_PARAMS.toInt(), "activity 或 zoneId 为空")
            return
        }
        resetState()
        // Applied after resetState, so the reset does not wipe the data's settings.
        adData?.let { initFromAdData(it) }
        this.zoneId = zoneId
        this.proxyListener = proxyListener
        setActivityRef(activity)
        proxyListener?.setAdZoneId(zoneId)

        val ad = MaxSdkInterstitialAd(zoneId, activity)
        ad.setListener(mibeFenListener(ad, AdFormat.INTERSTITIAL, object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // Kept for the not-ready report in show.
                maxAd = ad
                ecpmValue = ad.revenue
                notifyPlatformAdSuccess(proxyListener, ad, MaxRewardAd.PLATFORM_MAX)
                notifyAdLoad(proxyListener)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // A load failure sends the platform error with a null ad and 1 and also the
                // general ad error. A display failure sends only the platform error, with the ad
                // and 2.
                notifyPlatformAdError(proxyListener, null, MaxRewardAd.PLATFORM_MAX, 1, error.code, error.message, "-1")
                notifyAdError(proxyListener, error.code, error.message)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                // Show is reported when MAX displays the ad, unlike the banner, which reports it
                // on load.
                notifyAdShow(proxyListener, "-1")
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                notifyPlatformAdError(proxyListener, ad, MaxRewardAd.PLATFORM_MAX, 2, error.code, error.message, "-1")
            }

            override fun onAdClicked(ad: MaxAd) {
                notifyAdClick(proxyListener)
            }

            override fun onAdHidden(ad: MaxAd) {
                // The ad being hidden is what reports closing.
                notifyAdClose(proxyListener)
            }
        }))
        ad.setRevenueListener(MaxRevenueListener.create(AdType.INTERSTITIAL, placementId) { paidAd ->
            notifyAdRevenue(proxyListener, paidAd)
        })
        interstitialAd = ad
        notifyPlatformAdStart(proxyListener, null, MaxRewardAd.PLATFORM_MAX)
        ad.loadAd()
    }

    override fun show(activity: Activity?) {
        // Uses the zone id stored by the last load.
        show(activity, zoneId)
    }

    override fun show(activity: Activity?, zoneId: String?) {
        val ad = interstitialAd
        // Shows only when a load produced an object that MAX reports ready. Otherwise it reports a
        // platform error with the not-ready code and 2, shows nothing and raises no general ad
        // error.
        if (activity == null || ad == null || !ad.isReady) {
            OpLogUtil.e("OPAdShow", "插屏广告未准备好: $zoneId")
            notifyPlatformAdError(proxyListener, maxAd, MaxRewardAd.PLATFORM_MAX, 2, AdErrorCode.AD_SHOW_NOT_READY.toInt(), "ad not ready", "-1")
            return
        }
        ad.showAd(activity)
    }

    override fun destroy() {
        // Clears the loaded ad too, so a later show reports not-ready with a null ad.
        interstitialAd?.destroy()
        interstitialAd = null
        proxyListener = null
        maxAd = null
        super.destroy()
    }
}
