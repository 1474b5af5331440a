package com.mibefen.sdk.engine.features

import android.os.Looper
import com.google.android.gms.ads.MobileAds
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

/**
 * The engine's features that its config (the key's sdk_settings "ff") and the app's configuration switch on. The
 * engine is one per process (and follows the activities of the app it started with): by name, the first test runs
 * before it is initialized, the second initializes it, the others find it initialized.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class FeaturesTest : MibeFenInitBase() {
    private val blocked = mutableListOf<AdIncidentInfo>()
    private val analyzed = mutableListOf<AdAnalyzedInfo>()
    private val ahListener = object : AHAnalyze {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
        override fun onAdAnalyzed(adAnalyzedInfo: AdAnalyzedInfo) { analyzed += adAnalyzedInfo }
    }

    private fun initialized() {
        if (AdSdkManager.notVerifyReason != null) MibeFen.initialize(RuntimeEnvironment.getApplication(),
            AHSdkConfiguration("example-key").setMuteAutoPlaySound(true).setTimeLimits(mapOf(AdSdk.ADMOB to 1L)))
        waitUntil("the engine's config") { AdSdkManager.notVerifyReason == null && AdSdkManager2.getDefaultInstance().hasAdapters() }
        waitForFirstConfigPass()
    }

    /** Hands the engine an AdMob interstitial and loads it; plays the page's script where [link] is given. */
    private fun loadInterstitial(link: String?, listener: AHListener = ahListener): InterstitialAd {
        var loaded: InterstitialAd? = null
        val appCallback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { loaded = ad }
        }
        val callback = MibeFen.setAd(held(AHAdMobInterstitialAd()), AdSdk.ADMOB, AdFormat.INTERSTITIAL, appCallback, listener, "unit")
        InterstitialAd.load(RuntimeEnvironment.getApplication(), "unit", "<a href=\"$link\">ad</a>", callback as InterstitialAdLoadCallback)
        waitUntil("the load") { loaded != null }
        if (link != null) {
            val webView = shadowOf(loaded!!.webView)
            waitUntil("the engine's script") { webView.lastEvaluatedJavascriptCallback != null }
            webView.lastEvaluatedJavascriptCallback.onReceiveValue(
                JSONObject().put("entries", JSONArray().put(JSONObject().put("url", link))).toString())
        }
        return loaded!!
    }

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
        waitUntil("the forced close") { blocked.isNotEmpty() }
        assertTrue(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD in blocked[0].blockReasons)
        assertTrue(adActivity.isFinishing)
    }

    /**
     * The dashboard's Interstitial Time Limit switch: on, every network's interstitials get the dashboard's 20 s in
     * place of the limit the app configured (AdMob's 1 s, 2 s at least by "fc"), so the shown ad stays open past it.
     */
    @Test
    fun timeLimitSwitchOfTheDashboard() {
        initialized()
        val switch = DashboardViewModel().run { runBlocking { loadFeatures().join() }; featureStates.value.single().data }
            .filterIsInstance<InfoItem.SwitchItem>().single { it.title == TextSource.StringResource(R.string.ah_dashboard_tli) }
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
}
