package com.mibefen.sdk.engine

import android.webkit.WebView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Google's other formats handed to the engine are blocked as well. */
abstract class GoogleAdsBase : MibeFenInitBase() {
    protected val creative = "<a href=\"https://blocked-ad.example/landing\"><img src=\"https://blocked-ad.example/ad.png\"></a>"
    protected val context get() = RuntimeEnvironment.getApplication()
    protected val blocked = mutableListOf<AdIncidentInfo>()
    protected val ahListener = object : AHListener {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
    }

    protected fun assertBlocked(webView: () -> WebView?, format: AdFormat) {
        waitUntil("the load") { webView() != null }
        answerScripts(webView()!!) { blocked.isNotEmpty() }
        assertEquals(format, blocked[0].adFormat)
    }
}

/** An AdMob rewarded ad. */
@RunWith(RobolectricTestRunner::class)
class GoogleAdsTest : GoogleAdsBase() {
    @Test
    fun blocksAdMobRewarded() {
        initializeOnce()
        var loaded: RewardedAd? = null
        val app = object : RewardedAdLoadCallback() { override fun onAdLoaded(ad: RewardedAd) { loaded = ad } }
        val callback = MibeFen.setAd(held(AHAdMobRewardedAd()), AdSdk.ADMOB, AdFormat.REWARDED, app, ahListener, "unit")
        RewardedAd.load(context, "unit", creative, callback as RewardedAdLoadCallback)
        assertBlocked({ loaded?.webView }, AdFormat.REWARDED)
    }
}

/** A GAM interstitial (its own process: the engine is one per process, and each class starts it afresh). */
@RunWith(RobolectricTestRunner::class)
class GamAdTest : GoogleAdsBase() {
    @Test
    fun blocksGamInterstitial() {
        initializeOnce()
        var loaded: AdManagerInterstitialAd? = null
        val app = object : AdManagerInterstitialAdLoadCallback() { override fun onAdLoaded(ad: AdManagerInterstitialAd) { loaded = ad } }
        val callback = MibeFen.setAd(held(AHGamInterstitialAd()), AdSdk.GAM, AdFormat.INTERSTITIAL, app, ahListener, "unit")
        AdManagerInterstitialAd.load(context, "unit", creative, callback as AdManagerInterstitialAdLoadCallback)
        assertBlocked({ loaded?.webView }, AdFormat.INTERSTITIAL)
    }
}
