package com.mibefen.sdk.engine.features

import android.app.Activity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.MibeFenInitBase
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult
import com.mibefen.sdk.engine.listeners.AHAnalyze
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Engine features that the key's config switches on (sdk_settings "ff" "cti"/"ltv", sdk_config "cti"), once initialized.
 * The engine follows the activities of the app it started with: a test that needs them comes first in its class.
 */
abstract class Features2Base : MibeFenInitBase() {
    protected val blocked = mutableListOf<AdIncidentInfo>()
    protected val analyzed = mutableListOf<AdAnalyzedInfo>()
    private val ahListener = object : AHAnalyze {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
        override fun onAdAnalyzed(adAnalyzedInfo: AdAnalyzedInfo) { analyzed += adAnalyzedInfo }
    }

    /** The app's ad, which it keeps (the engine holds it weakly). */
    private val holder = AHAdMobInterstitialAd()

    /** An AdMob interstitial with a clean creative, handed to the engine and loaded; the engine has read its page. */
    protected fun loadCleanInterstitial(): InterstitialAd {
        initializeOnce()
        // The engine's first config pass ends with the ad-filter config, and then it takes up its config once more.
        waitUntil("the first config pass") { server.received("/api/v1/config/filtered-advertisers").isNotEmpty() }
        var loaded: InterstitialAd? = null
        val appCallback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { loaded = ad }
        }
        val callback = MibeFen.setAd(holder, AdSdk.ADMOB, AdFormat.INTERSTITIAL, appCallback, ahListener, "unit")
        InterstitialAd.load(RuntimeEnvironment.getApplication(), "unit", "<a href=\"https://fine-ad.example/landing\">ad</a>",
            callback as InterstitialAdLoadCallback)
        waitUntil("the load") { loaded != null }
        val end = System.currentTimeMillis() + 2000
        answerScripts(loaded!!.webView) { System.currentTimeMillis() > end && analyzed.isNotEmpty() }
        return loaded!!
    }
}

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class Features2Test : Features2Base() {
    /** "cti" on with 3 clicks: the third click on a shown interstitial closes it, and the app hears the block. */
    @Test
    fun closesAdBeyondClickThreshold() {
        val ad = loadCleanInterstitial()
        val adActivity = show(ad)
        repeat(3) { ad.fullScreenContentCallback!!.onAdClicked() }
        // The block reaches the app before the event bus has finished the activity.
        waitUntil("the forced close") { blocked.isNotEmpty() && adActivity.isFinishing }
        assertTrue(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD in blocked[0].blockReasons)
    }

    /** An AHAnalyze set after init hears that a clean ad was analyzed on load, and of no block. */
    @Test
    fun tellsAnalysisListenerOfCleanAd() {
        loadCleanInterstitial()
        assertEquals(AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD, analyzed[0].result)
        assertTrue(blocked.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class Features2LtvTest : Features2Base() {
    /**
     * "ltv" on (threshold 1 s): an ad shown and closed, the app away longer than the threshold; back in the foreground the
     * engine sends the session's ads to the LTV endpoint.
     */
    @Test
    fun sendsLtvAfterBackground() {
        val ad = loadCleanInterstitial()
        val app = Robolectric.buildActivity(Activity::class.java).setup()
        ad.show(app.get())
        ad.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
        app.pause().stop()
        Thread.sleep(1100)
        app.start()
        waitUntil("the LTV report") { server.received("/api/v1/sdkltv").isNotEmpty() }
        val report = JSONObject(server.received("/api/v1/sdkltv")[0].body).getJSONObject("data")
        assertEquals(1000, report.getInt("threshold_time"))
        assertTrue(report.getJSONArray("ads").length() > 0)
    }
}
