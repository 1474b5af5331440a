/*
 * Checks InMobi ads handed over directly, InMobi ads loaded by mediations, and GAM banners whose
 * line item renders a won Amazon or Nimbus bid. Direct ads report through the AHListener into
 * blocked. Mediated ads are also passed through CustomMediationAdapter.analyzeAd, whose
 * AHAnalyzeListener receives a sequence of AdAnalysisResult values with their incident info. Every
 * test starts with ready(), which initializes the engine and waits for the config passes once per
 * JVM, tracked by the companion's settled flag. Creatives are then driven in the ad's web view by
 * answerScripts until a block, or a deadline, ends the wait.
 */
package com.mibefen.sdk.engine

import android.os.Looper
import android.webkit.WebView
import com.adsbynimbus.request.NimbusResponse
import com.amazon.device.ads.DTBAdResponse
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.media.ads.network.common.model.Ad
import com.mibefen.sdk.adapter.CustomMediationAdapter
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Ads of InMobi (interstitial and rewarded), AdMost, AATKit, Appodeal, Xiaomi, a custom mediation, Amazon and Nimbus handed to the engine as an app does, with a blocked landing page. */
@RunWith(RobolectricTestRunner::class)
class Networks9cTest : MibeFenInitBase() {
    /**
     * A new list per test instance, so blocked[0] is always this test's first incident.
     */
    private val blocked = mutableListOf<AdIncidentInfo>()
    private val ahListener = object : AHListener {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
    }
    /**
     * A getter, read afresh on each use.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** The engine lets go of the ads it holds on each config pass: ads are handed over once the first passes have landed. */
    private fun ready() {
        // initializeOnce runs on every call; only the settle wait below is skipped after the
        // first.
        initializeOnce()
        // settled lives in the companion, so it outlives the per-test instance and the two-second
        // wait happens once.
        if (settled) return
        // 20 rounds of 100 ms on the main looper plus 100 ms real sleep, about two seconds in all.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
        settled = true
    }

    @Test
    fun inMobiInterstitial() {
        ready()
        // The engine puts its own listener on the ad in place of the app's, which it finds there.
        val ad = InMobiInterstitial(context, 1L, Ad("crid-1", CREATIVE), object : InterstitialAdEventListener() {})
        // The unit id "1" matches the placement 1L, and the assertion checks that the incident
        // carries it.
        MibeFen.setAd(ad, AdSdk.INMOBI, AdFormat.INTERSTITIAL, null, ahListener, "1")
        ad.load()
        // The web view exists after load(), and !! fails the test if it does not.
        answerScripts(ad.webView!!) { blocked.isNotEmpty() }
        assertEquals(AdSdk.INMOBI to "1", blocked[0].adNetwork to blocked[0].unitId)
    }

    @Test
    fun inMobiRewarded() {
        ready()
        // A rewarded InMobi ad is also an InMobiInterstitial. Only the AdFormat given to setAd
        // makes it REWARDED, and the incident must carry that format.
        val ad = InMobiInterstitial(context, 3L, Ad("crid-3", CREATIVE), object : InterstitialAdEventListener() {})
        MibeFen.setAd(ad, AdSdk.INMOBI, AdFormat.REWARDED, null, ahListener, "3")
        ad.load()
        answerScripts(ad.webView!!) { blocked.isNotEmpty() }
        assertEquals(listOf(AdSdk.INMOBI, AdFormat.REWARDED, "3"), blocked[0].run { listOf(adNetwork, adFormat, unitId) })
    }

    @Test
    fun inMobiBanner() {
        ready()
        val banner = InMobiBanner(context, 3L, Ad("crid-3", CREATIVE))
        // The app's listener is on the banner before setAd, as with the interstitials above.
        banner.setListener(object : BannerAdEventListener() {})
        MibeFen.setAd(banner, AdSdk.INMOBI, AdFormat.BANNER, null, ahListener, "3")
        banner.load()
        answerScripts(banner.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertEquals(AdSdk.INMOBI to AdFormat.BANNER, blocked[0].let { it.adNetwork to it.adFormat })
    }

    /**
     * A mediation that loaded an InMobi ad: the app hands the ad to the engine, then the mediation
     * asks the engine to analyze it before it shows it. The results as they come, until [done].
     */
    private fun analyzeMediated(mediation: AdSdk, format: AdFormat, creative: String, done: (List<AdAnalysisResult>) -> Boolean): List<Pair<AdAnalysisResult, AdIncidentInfo>> {
        ready()
        val ad = InMobiInterstitial(context, 2L, Ad("crid-2", creative), object : InterstitialAdEventListener() {})
        // Registered under the mediation's AdSdk. INMOBI appears only in the analysis parameters,
        // as the network that served the ad.
        MibeFen.setAd(ad, mediation, format, null, ahListener, "mediation-unit")
        ad.load()
        val results = mutableListOf<Pair<AdAnalysisResult, AdIncidentInfo>>()
        // Only getAdapterVersion is implemented, so analyzeAd comes from the interface's own
        // implementation.
        val adapter = object : CustomMediationAdapter { override fun getAdapterVersion() = "1.0" }
        // Besides the ad, format and serving network, it passes the mediation unit id and "2",
        // matching the ad's placement 2L; the rest are null.
        adapter.analyzeAd(AdAnalysisParameters(ad, format, AdSdk.INMOBI, "mediation-unit", "2", null, null, null, null),
            object : AHAnalyzeListener { override fun onAdAnalyzed(result: AdAnalysisResult, info: AdIncidentInfo) { results += result to info } })
        // done sees only the results gathered so far, so callers stop either on a block or on a
        // clock.
        answerScripts(ad.webView!!) { done(results.map { it.first }) }
        // The list keeps every result in arrival order, including any that came before a block.
        return results
    }

    private fun assertMediatedBlocked(mediation: AdSdk, format: AdFormat = AdFormat.INTERSTITIAL) {
        // Stops as soon as BLOCKED_BEFORE_AD_DISPLAY is among the results.
        val results = analyzeMediated(mediation, format, CREATIVE) { AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY in it }
        // Other results may precede the block, so the one taken is the first
        // BLOCKED_BEFORE_AD_DISPLAY.
        val info = results.first { it.first == AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY }.second
        // Named by its serving network, INMOBI, not by the mediation it was registered under.
        assertEquals(AdSdk.INMOBI to format, info.adNetwork to info.adFormat)
        // The report names the mediation that the app handed the ad over with.
        waitUntil("the report") { server.received("/api/report").any { "mt=${mediation.id}&" in it.body } }
    }

    @Test
    fun adMostInterstitial() = assertMediatedBlocked(AdSdk.ADMOST)

    /**
     * The AATKit case uses AdSdk.GRAVITE as its mediation.
     */
    @Test
    fun aatKitInterstitial() = assertMediatedBlocked(AdSdk.GRAVITE)

    /** Each mediation that loaded an InMobi banner asks the engine to analyze it: blocked before it is shown. */
    @Test
    fun mediationsBanner() {
        ready()
        val adapter = object : CustomMediationAdapter { override fun getAdapterVersion() = "1.0" }
        // Each round builds and registers a fresh banner under the same unit id, and result starts
        // as null, so an earlier round's block cannot end this round's wait.
        for (mediation in listOf(AdSdk.ADMOST, AdSdk.APPODEAL, AdSdk.CUSTOM, AdSdk.GRAVITE, AdSdk.XIAOMI)) {
            val banner = InMobiBanner(context, 4L, Ad("crid-4", CREATIVE))
            banner.setListener(object : BannerAdEventListener() {})
            MibeFen.setAd(banner, mediation, AdFormat.BANNER, null, ahListener, "mediation-banner")
            banner.load()
            var result: Pair<AdAnalysisResult, AdIncidentInfo>? = null
            adapter.analyzeAd(AdAnalysisParameters(banner, AdFormat.BANNER, AdSdk.INMOBI, "mediation-banner", "4", null, null, null, null),
                object : AHAnalyzeListener { override fun onAdAnalyzed(r: AdAnalysisResult, info: AdIncidentInfo) { if (r == AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY) result = r to info } })
            answerScripts(banner.getChildAt(0) as WebView) { result != null }
            // The message names the mediation whose round failed.
            assertEquals("$mediation", AdSdk.INMOBI to AdFormat.BANNER, result!!.second.let { it.adNetwork to it.adFormat })
        }
    }

    /** Rewarded ads of the five mediations that ask the engine about the InMobi rewarded ad they loaded. */
    @Test
    fun mediatedRewarded() = listOf(AdSdk.ADMOST, AdSdk.APPODEAL, AdSdk.CUSTOM, AdSdk.GRAVITE, AdSdk.XIAOMI).forEach {
        // Each run also waits for a report naming that mediation's id before the next starts.
        assertMediatedBlocked(it, AdFormat.REWARDED)
    }

    /** A clean rewarded ad: analyzed on load and let through. */
    @Test
    fun cleanRewardedLetThrough() {
        // A clean ad gives no event to stop on, so the wait runs until this three-second deadline
        // and then inspects everything gathered.
        val end = System.currentTimeMillis() + 3000
        // Replaces the domain in both the link and the image.
        val results = analyzeMediated(AdSdk.CUSTOM, AdFormat.REWARDED, CREATIVE.replace("blocked-ad", "fine-ad")) { System.currentTimeMillis() > end }
        assertTrue(AdAnalysisResult.AD_ANALYZED_ON_LOAD in results.map { it.first })
        assertFalse(results.any { it.first == AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY })
    }

    /** The app's in-app bidding objects for the GAM unit: a won Amazon or Nimbus bid. */
    private class Bids(val amazon: Any? = null, val nimbus: Any? = null) : InAppBidding {
        /**
         * No Prebid bid is ever offered.
         */
        override fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String): Any? = null
        /**
         * The bid is returned only for "gam-unit"; any other unit id gets null.
         */
        override fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String) = amazon.takeIf { mediationAdUnitId == "gam-unit" }
        override fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String) = nimbus.takeIf { mediationAdUnitId == "gam-unit" }
    }

    /** A GAM banner whose line item renders the won in-app bid: inspected as that bidder's ad. */
    private fun assertGamBannerBlocked(bids: Bids, creative: String, adSdk: AdSdk) {
        ready()
        val adView = AdManagerAdView(context)
        adView.adUnitId = "gam-unit"
        // The bids travel as setAd's extra argument. The ad is registered as GAM, but the incident
        // must name the bidder.
        MibeFen.setAd(adView, AdSdk.GAM, AdFormat.BANNER, null, ahListener, "gam-unit", bids)
        adView.loadAd(creative)
        answerScripts(adView.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertEquals(adSdk, blocked[0].adNetwork)
    }

    @Test
    fun amazonBidInGamBanner() = assertGamBannerBlocked(Bids(amazon = DTBAdResponse("bid-7", "amazon-crid", null)),
        CREATIVE.replace("/landing", "/landing?amzn_b=bid-7&amp;amzn_h=aax.example"), AdSdk.AMAZON)

    @Test
    fun nimbusBidInGamBanner() = assertGamBannerBlocked(
        Bids(nimbus = NimbusResponse(NimbusResponse.Bid("static", "auction-9", 150, "nimbus", "crid-9", CREATIVE))),
        CREATIVE.replace("/landing", "/landing?na_id=auction-9&amp;na_bid=150"), AdSdk.NIMBUS)

    companion object {
        // Companion state, so it survives across the per-test instances.
        private var settled = false
        const val CREATIVE = "<a href=\"https://blocked-ad.example/landing\"><img src=\"https://blocked-ad.example/ad.png\"></a>"
    }
}
