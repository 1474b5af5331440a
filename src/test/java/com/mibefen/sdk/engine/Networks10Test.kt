/*
 * Checks, network by network, that the engine blocks ads whose creative leads to a landing page
 * the blocklist names. Full-screen ads are registered with setAd, and the listener it returns
 * replaces the app's in the network's load call; the block then arrives through the AHListener
 * after a main-thread delay. Banners also need their web view's scripts answered, while natives
 * are handed over and asked for their state at once. The companion constants carry the blocked
 * page in the shapes the networks read: a bare URL, an HTML link, or JSON markup.
 */
package com.mibefen.sdk.engine

import com.applovin.impl.mediation.MaxAdImpl
import com.applovin.mediation.MaxAdFormat
import android.webkit.WebView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.InterstitialAd
import com.my.target.nativeads.NativeAd
import com.my.target.ads.MyTargetView
import com.my.target.ads.RewardedAd
import android.os.Looper
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import com.facebook.ads.NativeBannerAd
import com.inmobi.ads.InMobiNative
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.adapter.CustomAdNetworkAdapter
import com.mibefen.sdk.adapter.CustomMediationAdapter
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ads of Pangle, Mintegral, myTarget and MAX, and natives of Meta, InMobi and Viber Exchange, handed to the engine as an app does, with a landing page that the blocklist names: blocked, under the app's ad unit id. */
@RunWith(RobolectricTestRunner::class)
class Networks10Test : NetworkAdsBase() {
    @Test
    fun pangleInterstitial() {
        // The slot carries the markup, so the loaded ad's click URL is the blocked landing page.
        val slot = AdSlot("pangle-unit", MARKUP)
        // The app's listener is a proxy that hears nothing the test reads. The engine's returned
        // callback wraps it and is the one given to loadAd.
        val cb = MibeFen.setAd(slot, AdSdk.PANGLE, AdFormat.INTERSTITIAL, appListener<PAGInterstitialAdLoadListener>(), ahListener, "pangle-unit")
        PAGInterstitialAd.loadAd(slot, cb as PAGInterstitialAdLoadListener)
        assertBlocked(AdSdk.PANGLE)
        // The unit id reported is the one passed to setAd, not the slot's.
        assertEquals("pangle-unit", blocked[0].unitId)
    }

    @Test
    fun pangleRewarded() {
        val slot = AdSlot("pangle-rewarded", MARKUP)
        val cb = MibeFen.setAd(slot, AdSdk.PANGLE, AdFormat.REWARDED, appListener<PAGRewardedAdLoadListener>(), ahListener, "pangle-rewarded")
        PAGRewardedAd.loadAd(slot, cb as PAGRewardedAdLoadListener)
        assertBlocked(AdSdk.PANGLE)
        // Format and unit id are compared together in one list.
        assertEquals(listOf(AdFormat.REWARDED, "pangle-rewarded"), listOf(blocked[0].adFormat, blocked[0].unitId))
    }

    @Test
    fun pangleBanner() {
        val slot = AdSlot("pangle-banner", MARKUP)
        val cb = MibeFen.setAd(slot, AdSdk.PANGLE, AdFormat.BANNER, appListener<PAGBannerAdLoadListener>(), ahListener, "pangle-banner")
        PAGBannerAd.loadAd(RuntimeEnvironment.getApplication(), slot, cb as PAGBannerAdLoadListener)
        assertBlocked(AdSdk.PANGLE)
        // No scripts are answered for this banner. The block arrives on its own, and assertBlocked
        // waits for it before the banner fields are checked.
        assertBannerBlocked(AdSdk.PANGLE)
    }

    @Test
    fun mintegralInterstitial() {
        val handler = MBInterstitialVideoHandler("mintegral-placement", "mintegral-unit")
        val listener = appListener<InterstitialVideoListener>()
        // Here the handler keeps the app's listener. setAd is given that same listener, and its
        // return value is not used.
        handler.setInterstitialVideoListener(listener)
        MibeFen.setAd(handler, AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL, listener, ahListener, "mintegral-unit")
        // The HTML is empty, so only the last argument, the landing page, can match the blocklist.
        handler.load(CampaignEx("c-1", 7, "r-1", "mintegral-unit", "<html></html>", LANDING))
        assertBlocked(AdSdk.MINTEGRAL)
        assertEquals("mintegral-unit", blocked[0].unitId)
    }

    @Test
    fun mintegralBanner() {
        val banner = MBBannerView(RuntimeEnvironment.getApplication(), "mintegral-placement", "mintegral-banner")
        banner.setBannerAdListener(appListener<BannerAdListener>())
        // No app listener is passed. The banner keeps the one set on it above.
        MibeFen.setAd(banner, AdSdk.MINTEGRAL, AdFormat.BANNER, null, ahListener, "mintegral-banner")
        banner.load(CampaignEx("c-2", 8, "r-2", "mintegral-banner", CREATIVE, LANDING))
        // The banner's first child is taken as the web view showing the creative. Its scripts are
        // answered until the block comes.
        answerScripts(banner.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertBannerBlocked(AdSdk.MINTEGRAL)
    }

    @Test
    fun myTargetInterstitial() {
        val ad = InterstitialAd()
        val cb = MibeFen.setAd(ad, AdSdk.MYTARGET, AdFormat.INTERSTITIAL, appListener<InterstitialAd.InterstitialAdListener>(), ahListener, "mytarget-unit")
        ad.setListener(cb as InterstitialAd.InterstitialAdListener)
        // The landing page is the last argument of load.
        ad.load("b-1", "json", LANDING)
        assertBlocked(AdSdk.MYTARGET)
        assertEquals("mytarget-unit", blocked[0].unitId)
    }

    @Test
    fun myTargetRewarded() {
        val ad = RewardedAd()
        val cb = MibeFen.setAd(ad, AdSdk.MYTARGET, AdFormat.REWARDED, appListener<RewardedAd.RewardedAdListener>(), ahListener, "mytarget-rewarded")
        ad.setListener(cb as RewardedAd.RewardedAdListener)
        ad.load("b-2", "json", LANDING)
        assertBlocked(AdSdk.MYTARGET)
        assertEquals(listOf(AdFormat.REWARDED, "mytarget-rewarded"), listOf(blocked[0].adFormat, blocked[0].unitId))
    }

    /** A native campaign whose click-through leads to the landing page. */
    @Test
    fun mintegralNative() = assertNativeBlocked(CampaignEx("c-2", 8, "r-2", "mintegral-unit", "<html></html>", LANDING), AdSdk.MINTEGRAL)

    /**
     * The native is loaded from a title and the landing page, with no web view. It is checked when
     * its state is asked for.
     */
    @Test
    fun myTargetNative() = assertNativeBlocked(NativeAd().apply { load("b-2", "json", "title", LANDING) }, AdSdk.MYTARGET)

    /** A MAX native ad served by AppLovin, whose creative links to the landing page. */
    @Test
    fun maxNative() {
        // Set on the class, not on an instance, so it holds for every MaxAdImpl built after it.
        MaxAdImpl.landingPage = LANDING
        // Handed over as MAX but reported as APPLOVIN, hence the separate network argument.
        assertNativeBlocked(MaxAdImpl("max-native", MaxAdFormat.NATIVE), AdSdk.MAX, AdSdk.APPLOVIN)
    }

    /**
     * Natives of Meta (NativeBannerAd), InMobi, Pangle and Viber Exchange (the app's own adapter hands the engine its
     * winning bid) that link to the landing page; Pangle's and Viber Exchange's also when the app's mediation asks
     * the engine to analyze them.
     */
    @Test
    fun fourNetworksNatives() {
        // A response with a single bid. Its adm is a JSON string whose link is the landing page,
        // and its ext is empty.
        val bid = """{"seatbid":[{"bid":[{"adm":"{\"link\":\"$LANDING\"}","ext":{}}]}]}"""
        // Each call builds new properties over the same bid. Only the creative id differs, which
        // lets the mediation pass below use crid-7.
        fun viber(creativeId: String) = AdQualityAdNetworkProperties("viber-unit", AdFormat.NATIVE, AdSdk.VIBER_EXCHANGE, "viber-net-unit", AdDataType.JSON, bid, creativeId)
        // Registering the adapter gives the engine a protocol to ask for a mediated ad's winning
        // bid. getWinningBid answers crid-5 whatever it is asked.
        object : CustomAdNetworkAdapter {
            override fun getCustomAdNetworkAdSdk() = AdSdk.VIBER_EXCHANGE
            override fun getAdapterVersion() = "1.0"
        }.initAdQualityService(object : AdQualityAdNetworkProtocol {
            override fun getWinningBid(mediationAdUnitId: String, adFormat: AdFormat, mediationObject: Any) = viber("crid-5")
            override fun onAdBlockedCleanCache(mediationAdUnitId: String, adFormat: AdFormat, mediationObject: Any, adNetworkUnitId: String, creativeId: String) {}
            override fun adNetworkAdapterName(adFormat: AdFormat) = "ViberExchangeAdapter"
            override fun getAdNetworkVersion() = "1.0.0"
        })
        // Built anew per call, so the plain check and the mediation check each get their own ad
        // object. Its JSON carries the creative id and a landing URL with ck as a query.
        fun pangle() = PAGNativeAd(PAGNativeAdData("Play", "d", "Install", PAGImageItem("https://cdn.example/icon.png"),
            PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage, JSONObject("""{"cid":"crid-6","ck":"ck-6","lp":"$LANDING?ck=ck-6"}""")))
        val metaNative = NativeBannerAd("fb-native-banner", mapOf("headline" to "Play")).apply { loadAd("""{"request_id":"r-5","link":"$LANDING"}""") }
        val inMobiNative = InMobiNative("Play", "d", "Install", null, LANDING, "advertiser", null)
        // Each native is checked alone. blocked is cleared first because assertNativeBlocked reads
        // index 0.
        for ((ad, adSdk) in listOf(metaNative to AdSdk.FACEBOOK, inMobiNative to AdSdk.INMOBI, pangle() to AdSdk.PANGLE, viber("crid-5") to AdSdk.VIBER_EXCHANGE)) {
            blocked.clear()
            assertNativeBlocked(ad, adSdk)
        }
        // Only the version is overridden, so analyzeAd runs as the interface provides it.
        val mediation = object : CustomMediationAdapter { override fun getAdapterVersion() = "1.0" }
        for ((ad, adSdk) in listOf(pangle() to AdSdk.PANGLE, viber("crid-7") to AdSdk.VIBER_EXCHANGE)) {
            val results = mutableListOf<Pair<AdAnalysisResult, AdIncidentInfo>>()
            // The analysis answers through its own listener, so results are collected here and
            // blocked is not read.
            mediation.analyzeAd(AdAnalysisParameters(ad, AdFormat.NATIVE, adSdk, "mediation-native", "6", null, "cid-6", null, null),
                object : AHAnalyzeListener { override fun onAdAnalyzed(result: AdAnalysisResult, info: AdIncidentInfo) { results += result to info } })
            // Each round advances the main looper by 100 ms until the listener has answered.
            waitUntil("the analysis of $adSdk") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); results.isNotEmpty() }
            // single fails if the listener answered more than once, so exactly one verdict is
            // required.
            assertEquals(listOf(AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY, adSdk, AdFormat.NATIVE), results.single().let { listOf(it.first, it.second.adNetwork, it.second.adFormat) })
        }
    }

    @Test
    fun myTargetBanner() {
        val banner = MyTargetView(RuntimeEnvironment.getApplication())
        banner.listener = appListener<MyTargetView.MyTargetViewListener>()
        MibeFen.setAd(banner, AdSdk.MYTARGET, AdFormat.BANNER, null, ahListener, "mytarget-banner")
        // The creative is an HTML link, not a bare URL, so the verdict needs the web view's
        // scripts answered.
        banner.load(CREATIVE)
        answerScripts(banner.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertBannerBlocked(AdSdk.MYTARGET)
    }

    companion object {
        /**
         * Every test of the class expects a block for this URL, so the served blocklist must match
         * it.
         */
        const val LANDING = "https://blocked-ad.example/landing"
        const val CREATIVE = "<a href=\"$LANDING\"><img src=\"https://blocked-ad.example/ad.png\"></a>"
        /**
         * JSON markup that holds a creative id and its click URL, the landing page.
         */
        const val MARKUP = "{\"creative\":{\"cid\":\"crid-1\",\"clickUrl\":\"$LANDING\"}}"
    }
}
