package com.mibefen.sdk.engine

import android.webkit.WebView
import android.widget.FrameLayout
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.chartboost.sdk.ads.Banner
import com.google.android.gms.ads.AdView
import com.ironsource.mediationsdk.NetworkAdapter
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper
import com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import com.unity3d.services.banners.BannerView
import com.vungle.ads.internal.model.AdPayload
import java.net.URLEncoder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Ads of ironSource/LevelPlay (interstitial and rewarded), Unity, Vungle, Chartboost and AdColony (banner and interstitial) handed to the engine as an app does: blocked by the blocklist. */
@RunWith(RobolectricTestRunner::class)
class Networks9bTest : NetworkAdsBase() {
    /** A LevelPlay interstitial won by an ironSource bidding instance, whose bid links to a blocked landing page. */
    @Test
    fun levelPlayInterstitialFromIronSource() {
        val ad = LevelPlayInterstitialAd("lp-unit")
        val cb = MibeFen.setAd(ad, AdSdk.LEVELPLAY, AdFormat.INTERSTITIAL, appListener<LevelPlayInterstitialAdListener>(), ahListener, "lp-unit")
        ad.setListener(cb as LevelPlayInterstitialAdListener)
        ad.loadAd(LevelPlayAdInfo("1", "lp-unit", "ironSource", "ironSourceBidding", "is-1"), ironSourceBid())
        assertBlocked(AdSdk.IRONSOURCE)
    }

    /** A LevelPlay rewarded ad won by an ironSource bidding instance: the SDK keeps the instance's adapter with its bid. */
    @Test
    fun levelPlayRewardedFromIronSource() {
        val ad = LevelPlayRewardedAd("lp-rewarded")
        val cb = MibeFen.setAd(ad, AdSdk.LEVELPLAY, AdFormat.REWARDED, appListener<LevelPlayRewardedAdListener>(), ahListener, "lp-rewarded")
        ad.setListener(cb as LevelPlayRewardedAdListener)
        ad.loadAd(LevelPlayAdInfo("ad-7", "lp-rewarded", "ironSource", "ironSourceBidding", "is-1"), "IronSource", ironSourceBid())
        assertBlocked(AdSdk.IRONSOURCE)
        assertEquals(listOf(AdFormat.REWARDED, "lp-rewarded"), listOf(blocked[0].adFormat, blocked[0].unitId))
    }

    /** An ironSource bid whose markup links to a blocked landing page. */
    private fun ironSourceBid(): AdData {
        val bid = JSONObject().put("seatbid", JSONObject().put("bid", org.json.JSONArray().put(JSONObject().put("crid", "crid-1").put("adm", "<a href=\"$LANDING\">ad</a>"))))
        val serverData = JSONObject().put("adMarkup", URLEncoder.encode(bid.toString(), "utf-8")).toString()
        return AdData(serverData, mapOf("demandSourceName" to "IronSource_is-1"))
    }

    /** A Unity banner that the app lets the engine go of keeps telling the app of its loads. */
    @Test
    fun unityBannerAfterRemoval() {
        val banner = BannerView(RuntimeEnvironment.getApplication(), "unity-banner-2")
        var loads = 0
        val app = object : BannerView.IListener by appListener<BannerView.IListener>() {
            override fun onBannerLoaded(bannerAdView: BannerView) { loads++ }
        }
        banner.setListener(app)
        MibeFen.setAd(banner, AdSdk.UNITY, AdFormat.BANNER, app, ahListener, "unity-banner-2")
        MibeFen.removeAd(banner, AdFormat.BANNER)
        banner.load(CREATIVE)
        assertEquals(1, loads)
    }

    /** A LevelPlay interstitial won by a Vungle instance: its video ad's call to action leads to a blocked landing page. */
    @Test
    fun levelPlayInterstitialFromVungle() {
        val ad = LevelPlayInterstitialAd("lp-unit-2")
        val cb = MibeFen.setAd(ad, AdSdk.LEVELPLAY, AdFormat.INTERSTITIAL, appListener<LevelPlayInterstitialAdListener>(), ahListener, "lp-unit-2")
        ad.setListener(cb as LevelPlayInterstitialAdListener)
        val vungle = com.vungle.ads.InterstitialAd(RuntimeEnvironment.getApplication(), "vungle-placement")
        val settings = AdPayload.TemplateSettings(mapOf("MAIN_STREAM" to "https://cdn.example/ad.mp4", "CTA_BUTTON_URL" to LANDING), emptyMap())
        vungle.load("crid-2", AdPayload(AdPayload.AdUnit("vungle-unit", settings, null, emptyMap()), emptyMap()))
        ad.loadAd(LevelPlayAdInfo("2", "lp-unit-2", "Vungle", "Vungle", "vu-1"), NetworkAdapter("Vungle", "vu-1", vungle))
        assertBlocked(AdSdk.VUNGLE)
    }

    /** A Unity banner whose creative links to a blocked landing page: the engine reads it in the banner's web view. */
    @Test
    fun unityBanner() {
        val banner = BannerView(RuntimeEnvironment.getApplication(), "unity-banner")
        val app = appListener<BannerView.IListener>()
        banner.setListener(app)
        MibeFen.setAd(banner, AdSdk.UNITY, AdFormat.BANNER, app, ahListener, "unity-banner")
        banner.load(CREATIVE)
        answerScripts(banner.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertEquals(AdSdk.UNITY, blocked[0].adNetwork)
    }

    /** An AdColony banner, shown in the app's container, whose creative links to a blocked landing page. */
    @Test
    fun adColonyBanner() {
        val context = RuntimeEnvironment.getApplication()
        val container = FrameLayout(context)
        val app = object : AdColonyAdViewListener() {
            override fun onRequestFilled(ad: AdColonyAdView) { container.addView(ad) }
        }
        val cb = MibeFen.setAd(held(AdColonyBannerWrapper(container)), AdSdk.ADCOLONY, AdFormat.BANNER, app, ahListener, "adcolony-zone")
        AdColony.requestAdView(context, "adcolony-zone", CREATIVE, cb as AdColonyAdViewListener)
        answerScripts(((container.getChildAt(0) as AdColonyAdView).getChildAt(0)) as WebView) { blocked.isNotEmpty() }
        assertEquals(AdSdk.ADCOLONY, blocked[0].adNetwork)
    }

    /** An AdColony interstitial, inspected once shown: the creative in its web view links to a blocked landing page. */
    @Test
    fun adColonyInterstitial() {
        var filled: AdColonyInterstitial? = null
        val app = object : AdColonyInterstitialListener() {
            override fun onRequestFilled(ad: AdColonyInterstitial) { filled = ad }
        }
        val cb = MibeFen.setAd(held(AdColonyInterstitialWrapper()), AdSdk.ADCOLONY, AdFormat.INTERSTITIAL, app, ahListener, "adcolony-zone-2")
        AdColony.requestInterstitial(RuntimeEnvironment.getApplication(), "adcolony-zone-2", CREATIVE, cb as AdColonyInterstitialListener)
        filled!!.show()
        answerScripts(filled!!.webView) { blocked.isNotEmpty() }
        assertEquals(AdSdk.ADCOLONY to AdFormat.INTERSTITIAL, blocked[0].adNetwork to blocked[0].adFormat)
    }

    /** An AdMob banner served by Chartboost through AdMob's mediation: the Chartboost banner's markup links to a blocked landing page. */
    @Test
    fun chartboostBannerThroughAdMob() {
        val context = RuntimeEnvironment.getApplication()
        val adView = AdView(context)
        adView.adUnitId = "admob-unit-cb"
        MibeFen.setAd(adView, AdSdk.ADMOB, AdFormat.BANNER, null, ahListener, "admob-unit-cb")
        val chartboost = Banner(context, "cb-location", mapOf("{% adm %}" to CREATIVE, "{% encoding %}" to ""))
        adView.loadAd("ChartboostMediationAdapter", chartboost)
        answerScripts(chartboost.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertEquals(AdSdk.CHARTBOOST, blocked[0].adNetwork)
    }

    companion object {
        const val LANDING = "https://blocked-ad.example/landing"
        const val CREATIVE = "<a href=\"$LANDING\"><img src=\"https://blocked-ad.example/ad.png\"></a>"
    }
}
