package com.mibefen.sdk.engine

import android.os.Looper
import android.webkit.WebView
import java.time.Duration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AdSdkManager2

/** An AdMob interstitial that an app hands the engine: blocked where the blocklist matches its creative. */
@RunWith(RobolectricTestRunner::class)
class MibeFenAdTest : MibeFenInitBase() {
    private val blocked = mutableListOf<AdIncidentInfo>()
    private var loaded: InterstitialAd? = null

    private fun loadInterstitial(link: String) {
        // The engine is one per process: the first test initializes it.
        if (AdSdkManager.notVerifyReason != null) initialize("example-key")
        waitUntil("the engine's config") { AdSdkManager.notVerifyReason == null && AdSdkManager2.getDefaultInstance().hasAdapters() }
        val appCallback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { loaded = ad }
        }
        val ahListener = object : AHListener {
            override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
        }
        val holder = AHAdMobInterstitialAd()
        val callback = MibeFen.setAd(holder, AdSdk.ADMOB, AdFormat.INTERSTITIAL, appCallback, ahListener, "unit")
        InterstitialAd.load(RuntimeEnvironment.getApplication(), "unit", "<a href=\"$link\"><img src=\"$link/ad.png\"></a>",
            callback as InterstitialAdLoadCallback)
        waitUntil("the load") { loaded != null }
    }

    /**
     * Plays the browser behind the ad's web view, which the test JVM lacks: each script the engine
     * runs there is answered from the creative's markup (its links, its location, its tag).
     */
    private fun answerScripts(webView: WebView, until: () -> Boolean) {
        val shadow = shadowOf(webView)
        val page = shadow.lastLoadDataWithBaseURL.data
        val links = Regex("https?://[^\"]+").findAll(page).map { JSONObject().put("url", it.value) }.toList()
        var answered: Any? = null
        waitUntil("the engine's verdict") {
            val callback = shadow.lastEvaluatedJavascriptCallback
            if (callback != null && callback !== answered) {
                answered = callback
                callback.onReceiveValue(when (shadow.lastEvaluatedJavascript) {
                    "window.location.href" -> JSONObject.quote("about:blank")
                    "window.getTag();" -> JSONObject().put("tag", page).toString()
                    "window.getHtml();" -> JSONObject().put("html", page).toString()
                    else -> JSONObject().put("entries", JSONArray(links)).toString()
                })
            }
            // The engine tells the app of a block after a delay on the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            until()
        }
    }

    @Test
    fun blocksAdFromBlockedDomain() {
        loadInterstitial("https://blocked-ad.example/landing")
        answerScripts(loaded!!.webView) { blocked.isNotEmpty() }
        assertEquals(AdFormat.INTERSTITIAL, blocked[0].adFormat)
        waitUntil("the incident report") { server.received().any { "blocked-ad.example" in it.body } }
    }

    @Test
    fun letsOtherAdThrough() {
        loadInterstitial("https://fine-ad.example/landing")
        val end = System.currentTimeMillis() + 3000
        answerScripts(loaded!!.webView) { System.currentTimeMillis() > end }
        assertTrue(blocked.isEmpty())
    }
}
