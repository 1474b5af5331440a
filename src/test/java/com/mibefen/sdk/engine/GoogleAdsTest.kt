/*
 * Robolectric tests that hand a Google Mobile Ads load callback to MibeFen.setAd together with a
 * network holder, a format and an AHListener, then load with the callback that setAd returns and
 * an HTML creative. GoogleAdsBase collects each onAdBlocked incident in blocked. assertBlocked
 * waits for the loaded ad's WebView, calls answerScripts on it until an incident arrives, and
 * checks that incident's format. Each test calls initializeOnce first, and AdMob and GAM run in
 * separate classes.
 */
package com.mibefen.sdk.engine

import android.webkit.WebView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd
import com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Google's other formats handed to the engine are blocked as well. */
abstract class GoogleAdsBase : MibeFenInitBase() {
    /**
     * A link wrapping an image, loaded as the ad's markup; every test expects it to be blocked.
     */
    protected val creative = "<a href=\"https://blocked-ad.example/landing\"><img src=\"https://blocked-ad.example/ad.png\"></a>"
    protected val context get() = RuntimeEnvironment.getApplication()
    /**
     * Incidents are appended in arrival order, and the assertions read only the first one.
     */
    protected val blocked = mutableListOf<AdIncidentInfo>()
    protected val ahListener = object : AHListener {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
    }

    /**
     * The WebView getter is re-read on each poll because the ad is set by onAdLoaded some time
     * after load returns. Only blocked[0] is checked, so an incident left over from an earlier
     * load would be read first.
     */
    protected fun assertBlocked(webView: () -> WebView?, format: AdFormat) {
        waitUntil("the load") { webView() != null }
        answerScripts(webView()!!) { blocked.isNotEmpty() }
        assertEquals(format, blocked[0].adFormat)
    }

    /** A rewarded interstitial handed over in the network's holder, loaded through the engine's callback. */
    protected fun assertRewardedInterstitialBlocked(holder: Any, adSdk: AdSdk) {
        // Cleared because an earlier assertBlocked in the same test has already added an incident,
        // and blocked[0] must be this load's.
        blocked.clear()
        var loaded: RewardedInterstitialAd? = null
        val app = object : RewardedInterstitialAdLoadCallback() { override fun onAdLoaded(ad: RewardedInterstitialAd) { loaded = ad } }
        // The cast on the next line assumes setAd returns a callback of the same type as the one
        // it was given.
        val callback = MibeFen.setAd(held(holder), adSdk, AdFormat.REWARDED_INTERSTITIAL, app, ahListener, "ri-unit")
        RewardedInterstitialAd.load(context, "ri-unit", creative, callback as RewardedInterstitialAdLoadCallback)
        assertBlocked({ loaded?.webView }, AdFormat.REWARDED_INTERSTITIAL)
        // Also checks the network, since the same helper serves both AdMob and GAM holders.
        assertEquals(adSdk, blocked[0].adNetwork)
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
        // The load is given the callback returned by setAd, not app; app only sees the ad
        // afterwards, through onAdLoaded.
        val callback = MibeFen.setAd(held(AHAdMobRewardedAd()), AdSdk.ADMOB, AdFormat.REWARDED, app, ahListener, "unit")
        RewardedAd.load(context, "unit", creative, callback as RewardedAdLoadCallback)
        assertBlocked({ loaded?.webView }, AdFormat.REWARDED)
    }

    /** AdMob's other full-screen formats: a plain InterstitialAd handed over (the ad that the load brings is inspected), a rewarded interstitial. */
    @Test
    fun blocksAdMobInterstitialAndRewardedInterstitial() {
        initializeOnce()
        var loaded: InterstitialAd? = null
        val app = object : InterstitialAdLoadCallback() { override fun onAdLoaded(ad: InterstitialAd) { loaded = ad } }
        // Handed over directly rather than through held, and built with an empty second argument;
        // the assertion reads the ad delivered to onAdLoaded, not this one.
        val handed = InterstitialAd("unit", "")
        val callback = MibeFen.setAd(handed, AdSdk.ADMOB, AdFormat.INTERSTITIAL, app, ahListener, "unit")
        InterstitialAd.load(context, "unit", creative, callback as InterstitialAdLoadCallback)
        assertBlocked({ loaded?.webView }, AdFormat.INTERSTITIAL)
        // Runs in the same test after the interstitial check, which is why the helper clears
        // blocked first.
        assertRewardedInterstitialBlocked(AHAdmobRewardedInterstitialAd(), AdSdk.ADMOB)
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
        // Same flow as the AdMob rewarded test, with the GAM interstitial holder and the AdManager
        // load callback; only the format is checked here.
        val callback = MibeFen.setAd(held(AHGamInterstitialAd()), AdSdk.GAM, AdFormat.INTERSTITIAL, app, ahListener, "unit")
        AdManagerInterstitialAd.load(context, "unit", creative, callback as AdManagerInterstitialAdLoadCallback)
        assertBlocked({ loaded?.webView }, AdFormat.INTERSTITIAL)
    }

    /** GAM's rewarded ad and rewarded interstitial. */
    @Test
    fun blocksGamRewardedAndRewardedInterstitial() {
        initializeOnce()
        var loaded: RewardedAd? = null
        val app = object : RewardedAdLoadCallback() { override fun onAdLoaded(ad: RewardedAd) { loaded = ad } }
        // The GAM rewarded ad shares RewardedAd and its load callback with AdMob; the holder and
        // AdSdk.GAM tell the two apart.
        val callback = MibeFen.setAd(held(AHGamRewardedAd()), AdSdk.GAM, AdFormat.REWARDED, app, ahListener, "unit")
        RewardedAd.load(context, "unit", creative, callback as RewardedAdLoadCallback)
        assertBlocked({ loaded?.webView }, AdFormat.REWARDED)
        // The helper's network check confirms that this incident is attributed to GAM.
        assertRewardedInterstitialBlocked(AHGAMRewardedInterstitialAd(), AdSdk.GAM)
    }
}
