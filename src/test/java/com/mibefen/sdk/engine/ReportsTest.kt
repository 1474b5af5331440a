/*
 * Checks what the engine sends its servers besides incident reports: a UAN report for an AdMob ad
 * in an app that monitors only GAM, an abnormal-ads report for a blocked GAM ad, and a sample
 * report for a clean ad. initialized() starts the engine with GAM as its only network while
 * AdSdkManager.notVerifyReason is set, then waits for the config and the first config pass.
 * loadGam registers a GAM interstitial and loads it with a one-link creative. NAME_ASCENDING order
 * makes the foreground test run first.
 */
package com.mibefen.sdk.engine

import android.app.Activity
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AdSdkManager2

/**
 * What the engine sends its servers besides incidents. The app monitors GAM only.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ReportsTest : MibeFenInitBase() {
    private val blocked = mutableListOf<AdIncidentInfo>()
    private val ahListener = object : AHListener {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
    }

    private fun initialized() {
        // Initializes only while notVerifyReason is non-null; once it is null, later calls go
        // straight to the waits.
        if (AdSdkManager.notVerifyReason != null) MibeFen.initialize(RuntimeEnvironment.getApplication(),
            AHSdkConfiguration("example-key").setAdNetworks(listOf(AdSdk.GAM)))
        waitUntil("the engine's config") { AdSdkManager.notVerifyReason == null && AdSdkManager2.getDefaultInstance().hasAdapters() }
        waitForFirstConfigPass()
    }

    private fun loadGam(link: String, unit: String = "unit"): AdManagerInterstitialAd {
        var loaded: AdManagerInterstitialAd? = null
        val appCallback = object : AdManagerInterstitialAdLoadCallback() { override fun onAdLoaded(ad: AdManagerInterstitialAd) { loaded = ad } }
        // setAd gets the ad through held() along with the app's callback, and load receives the
        // callback setAd returns.
        val callback = MibeFen.setAd(held(AHGamInterstitialAd()), AdSdk.GAM, AdFormat.INTERSTITIAL, appCallback, ahListener, unit)
        AdManagerInterstitialAd.load(RuntimeEnvironment.getApplication(), unit, "<a href=\"$link\">ad</a>", callback as AdManagerInterstitialAdLoadCallback)
        // Returns once the load has passed through the engine to the app's callback.
        waitUntil("the load") { loaded != null }
        return loaded!!
    }

    /**
     * An AdMob ad in an app that monitors GAM only is not monitored (UAN); a blocked GAM ad ended
     * abnormally. The engine keeps both and sends them on its next full config pass, which the
     * app's return to the foreground starts. By name, this test runs first: the engine follows the
     * activities of the app it started with.
     */
    @Test
    fun reportsUnmonitoredAndAbNormalAdsOnReturn() {
        initialized()
        // setup() takes the activity to resumed, so the later pause, stop, start and resume is one
        // trip to the background and back.
        val app = Robolectric.buildActivity(Activity::class.java).setup()
        var loaded: InterstitialAd? = null
        val appCallback = object : InterstitialAdLoadCallback() { override fun onAdLoaded(ad: InterstitialAd) { loaded = ad } }
        val callback = MibeFen.setAd(held(AHAdMobInterstitialAd()), AdSdk.ADMOB, AdFormat.INTERSTITIAL, appCallback, ahListener, "unit")
        // ADMOB is outside the GAM-only network list, which makes this the ad the UAN report
        // covers.
        InterstitialAd.load(RuntimeEnvironment.getApplication(), "unit", "<a href=\"x\">ad</a>", callback as InterstitialAdLoadCallback)
        waitUntil("the load") { loaded != null }
        // The blocked GAM ad is the one expected in the abnormal-ads report.
        answerScripts(loadGam("https://blocked-ad.example/landing").webView) { blocked.isNotEmpty() }
        Thread.sleep(500) // the engine stores the blocked ad
        // Sending the app to the background; coming back starts the full config pass that sends
        // both reports.
        app.pause().stop()
        app.start().resume()
        // Two separate endpoints, each matched by a key expected in its body.
        waitUntil("the UAN report") { server.received("/api/v1/sdkuan").any { "publisher_adnetwork_ignore" in it.body } }
        waitUntil("the abnormal ads report") { server.received("/api/v2/sdkabn").any { "abnormal_ads" in it.body } }
    }

    /** The config samples every full-screen ad ("fullscreenRate"): the engine reports the ad as a sample. */
    @Test
    fun sendsSample() {
        initialized()
        val ad = loadGam("https://fine-ad.example/landing", "sample-unit")
        // "sample-unit" ties the report to this ad. "r=sample" must be a whole &-separated field,
        // so a longer value such as r=samples would not match.
        answerScripts(ad.webView) { server.received("/api/report").any { "sample-unit" in it.body && "r=sample" in it.body.split('&') } }
    }
}
