package com.mibefen.sdk.engine.features

import android.os.Looper
import android.webkit.WebView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mibefen.sdk.R
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.MibeFenInitBase
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult
import com.mibefen.sdk.engine.listeners.AHAnalyze
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AdSdkManager2
import p.haeg.adnetwork.DashboardViewModel
import p.haeg.adnetwork.InfoItem
import p.haeg.adnetwork.TextSource

/** Features tests: the engine started with the app's [configuration]; the app's AHAnalyze collects blocks and analyses. */
abstract class FeaturesBase(private val configuration: () -> AHSdkConfiguration) : MibeFenInitBase() {
    protected val blocked = mutableListOf<AdIncidentInfo>()
    protected val analyzed = mutableListOf<AdAnalyzedInfo>()
    protected val ahListener = object : AHAnalyze {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
        override fun onAdAnalyzed(adAnalyzedInfo: AdAnalyzedInfo) { analyzed += adAnalyzedInfo }
    }

    protected fun initialized() {
        if (AdSdkManager.notVerifyReason != null) MibeFen.initialize(RuntimeEnvironment.getApplication(), configuration())
        waitUntil("the engine's config") { AdSdkManager.notVerifyReason == null && AdSdkManager2.getDefaultInstance().hasAdapters() }
        waitForFirstConfigPass()
    }

    /** Hands the engine an AdMob interstitial and loads it; plays the page's script where [link] is given and [play]. */
    protected fun loadInterstitial(link: String?, listener: AHListener = ahListener, play: Boolean = true): InterstitialAd {
        var loaded: InterstitialAd? = null
        val appCallback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { loaded = ad }
        }
        val callback = MibeFen.setAd(held(AHAdMobInterstitialAd()), AdSdk.ADMOB, AdFormat.INTERSTITIAL, appCallback, listener, "unit")
        InterstitialAd.load(RuntimeEnvironment.getApplication(), "unit", "<a href=\"$link\">ad</a>", callback as InterstitialAdLoadCallback)
        waitUntil("the load") { loaded != null }
        if (link != null && play) {
            val webView = shadowOf(loaded!!.webView)
            waitUntil("the engine's script") { webView.lastEvaluatedJavascriptCallback != null }
            webView.lastEvaluatedJavascriptCallback.onReceiveValue(
                JSONObject().put("entries", JSONArray().put(JSONObject().put("url", link))).toString())
        }
        return loaded!!
    }

    /** Plays the page of a loaded ad's [webView] for up to 2 s: whether the app hears a block. */
    protected fun blockedOnPage(webView: WebView): Boolean {
        val end = System.currentTimeMillis() + 2000
        answerScripts(webView) { blocked.isNotEmpty() || System.currentTimeMillis() > end }
        return blocked.isNotEmpty()
    }

    /** One of the dashboard's Features switches, by its title. */
    protected fun dashboardSwitch(title: Int) =
        DashboardViewModel().run { runBlocking { loadFeatures().join() }; featureStates.value.single().data }
            .filterIsInstance<InfoItem.SwitchItem>().single { it.title == TextSource.StringResource(title) }
}

/**
 * The engine's features that its config (the key's sdk_settings "ff") and the app's configuration switch on. The
 * engine is one per process (and follows the activities of the app it started with): by name, the first test runs
 * before it is initialized, the second initializes it, the others find it initialized.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class FeaturesTest : FeaturesBase({
    AHSdkConfiguration("example-key").setMuteAutoPlaySound(true).setTimeLimits(mapOf(AdSdk.ADMOB to 1L))
        .addCreativeId("excluded-creative")
}) {
    /** An app's AHListener that is an AHAnalyze hears how its ad was analyzed: here, not yet (no engine). */
    @Test
    fun analysisListenerHearsAd() {
        loadInterstitial(null)
        waitUntil("the analysis") { analyzed.isNotEmpty() }
        assertEquals(AHAdAnalyzedResult.NOT_ANALYZED_SDK_NOT_INITIALIZED, analyzed[0].result)
        assertEquals(AdFormat.INTERSTITIAL, analyzed[0].adFormat)
    }

    /** "am" allows it and the app asks for it: the engine mutes the networks' auto-play sound once initialized. */
    @Test
    fun mutesAutoPlaySound() {
        initialized()
        waitUntil("the networks muted") { MobileAds.isAppMuted() }
    }

    /** "fc" on and the app's limit for AdMob: a shown interstitial is closed once its time is up, and the app hears it. */
    @Test
    fun forcedCloseAfterTimeLimit() {
        initialized()
        val adActivity = show(loadInterstitial("https://fine-ad.example/landing"))
        // The block reaches the app before the event bus has finished the activity.
        waitUntil("the forced close") { blocked.isNotEmpty() && adActivity.isFinishing }
        assertTrue(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD in blocked[0].blockReasons)
    }

    /**
     * The dashboard's Interstitial Time Limit switch: on, every network's interstitials get the dashboard's 20 s in
     * place of the limit the app configured (AdMob's 1 s, 2 s at least by "fc"), so the shown ad stays open past it.
     */
    @Test
    fun timeLimitSwitchOfTheDashboard() {
        initialized()
        val switch = dashboardSwitch(R.string.ah_dashboard_tli)
        switch.onCheckedChange(true)
        assertTrue(switch.isChecked())
        assertEquals(mapOf(AdSdk.ADMOB to 20, AdSdk.GAM to 20), AdSdkManager.timerTracker.getInterstitialMap()?.filterKeys { it == AdSdk.ADMOB || it == AdSdk.GAM })
        val adActivity = show(loadInterstitial("https://fine-ad.example/landing"))
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
        assertTrue(blocked.isEmpty())
        assertFalse(adActivity.isFinishing)
        switch.onCheckedChange(false)
        assertEquals(mapOf(AdSdk.ADMOB to 1), AdSdkManager.timerTracker.getInterstitialMap())
    }

    /**
     * The app excludes a GAM creative (its id in the ad's tag, "atp" on): that creative is let through though its
     * landing page is on the blocklist, another creative is blocked.
     */
    @Test
    fun gamCreativeThatTheAppExcludesIsNotBlocked() {
        initialized()
        fun isBlocked(creativeId: String): Boolean {
            blocked.clear()
            var loaded: AdManagerInterstitialAd? = null
            val app = object : AdManagerInterstitialAdLoadCallback() { override fun onAdLoaded(ad: AdManagerInterstitialAd) { loaded = ad } }
            val callback = MibeFen.setAd(held(AHGamInterstitialAd()), AdSdk.GAM, AdFormat.INTERSTITIAL, app, ahListener, "unit")
            AdManagerInterstitialAd.load(RuntimeEnvironment.getApplication(), "unit", "<script>var AH_SDK_ADV_ID = '1'; " +
                "var AH_SDK_CRID = '$creativeId';</script><a href=\"https://blocked-ad.example/landing\">ad</a>",
                callback as AdManagerInterstitialAdLoadCallback)
            waitUntil("the load") { loaded != null }
            return blockedOnPage(loaded!!.webView)
        }
        assertFalse(isBlocked("excluded-creative"))
        assertTrue(isBlocked("other-creative"))
    }
}

/**
 * Debug mode, with the app's own block domain: the dashboard's Block All blocks a clean ad, Report All reports it
 * without blocking, and an ad that links to the debug block domain is blocked.
 */
@RunWith(RobolectricTestRunner::class)
class DebugModeTest : FeaturesBase({
    AHSdkConfiguration("example-key").setDebugConfig(AHSdkConfiguration.AHSdkDebug(true, listOf("own-host.test")))
}) {
    /** Hands the engine an AdMob interstitial that links to [link]: whether the app hears a block. */
    private fun blockedAfterLoad(link: String): Boolean {
        blocked.clear()
        return blockedOnPage(loadInterstitial(link, play = false).webView)
    }

    @Test
    fun blockAllReportAllAndDebugBlockDomains() {
        initialized()
        assertTrue(MibeFen.isInitialized())
        dashboardSwitch(R.string.ah_block_all).onCheckedChange(true)
        assertTrue(blockedAfterLoad("https://fine-ad.example/landing"))
        dashboardSwitch(R.string.ah_report_all).onCheckedChange(true)
        assertFalse(blockedAfterLoad("https://fine-ad.example/landing"))
        // The incident names the debug report domain (reversed, as the blocklist's keys) and no block.
        val incident = "bdmn=${"testing.report-domain.com".reversed()}"
        waitUntil("the report") { server.received("/api/report").any { incident in it.body && "b=false" in it.body } }
        dashboardSwitch(R.string.ah_report_all).onCheckedChange(false)
        assertTrue(blockedAfterLoad("https://own-host.test/landing"))
    }
}
