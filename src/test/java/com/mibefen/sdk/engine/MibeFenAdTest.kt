/*
 * Runs an AdMob interstitial through the engine from start to finish. The test starts the shared
 * engine and uses MibeFen.setAd to wrap the app's load callback. It then loads markup that links
 * to a given URL and answers the engine's scripts in the ad's web view until a block arrives or a
 * deadline passes. Both tests read two pieces of state: loaded, set only when the load reaches the
 * app's callback, and blocked, filled by the AHListener.
 */
package com.mibefen.sdk.engine

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An AdMob interstitial that an app hands the engine: blocked where the blocklist matches its creative. */
@RunWith(RobolectricTestRunner::class)
class MibeFenAdTest : MibeFenInitBase() {
    /**
     * Filled on the main looper as the engine reports blocks. A test reads index 0, so it must
     * first wait for at least one entry.
     */
    private val blocked = mutableListOf<AdIncidentInfo>()
    private var loaded: InterstitialAd? = null

    private fun loadInterstitial(link: String) {
        initializeOnce()
        val appCallback = object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { loaded = ad }
        }
        val ahListener = object : AHListener {
            override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
        }
        val holder = AHAdMobInterstitialAd()
        // The callback that setAd returns, not appCallback, is passed to load. That is how the
        // engine sees the loaded ad, and loaded is set only if the load is passed on to
        // appCallback.
        val callback = MibeFen.setAd(holder, AdSdk.ADMOB, AdFormat.INTERSTITIAL, appCallback, ahListener, "unit")
        InterstitialAd.load(RuntimeEnvironment.getApplication(), "unit", "<a href=\"$link\"><img src=\"$link/ad.png\"></a>",
            callback as InterstitialAdLoadCallback)
        waitUntil("the load") { loaded != null }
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
        // A clean ad gives no verdict to wait for. The scripts are therefore answered for a fixed
        // 3 seconds before the test checks that nothing was blocked.
        val end = System.currentTimeMillis() + 3000
        answerScripts(loaded!!.webView) { System.currentTimeMillis() > end }
        assertTrue(blocked.isEmpty())
    }
}
