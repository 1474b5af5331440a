package com.mibefen.sdk.engine

import android.os.Looper
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.pubmatic.sdk.openwrap.core.POBBid
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import p.haeg.adnetwork.AppConfig

/** Ads of Yandex, Prebid and PubMatic handed to the engine as an app does, with a landing page that the blocklist names: blocked. */
@RunWith(RobolectricTestRunner::class)
class Networks10bTest : MibeFenInitBase() {
    private val blocked = mutableListOf<AdIncidentInfo>()
    private val ahListener = object : AHListener {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
    }

    @Before
    fun ready() {
        if (!MibeFen.isInitialized()) initialize("example-key")
        waitUntil("the engine") { MibeFen.isInitialized() && AppConfig.sdkConfig.getJsonObject()?.has("adSdks") == true }
    }

    /** The app's own listener of a network: it hears nothing that the test reads. */
    private inline fun <reified T> appListener(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun assertBlocked(adSdk: AdSdk) {
        waitUntil("the block") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); blocked.isNotEmpty() }
        assertEquals(adSdk, blocked[0].adNetwork)
    }

    @Test
    fun yandexRewarded() {
        val markup = "{\"ad\":{\"bids\":[{\"id\":\"crid-1\",\"assets\":[{\"link\":\"$LANDING\"}]}]}}"
        val cb = MibeFen.setAd("yandex-unit", AdSdk.YANDEX, AdFormat.REWARDED, appListener<RewardedAdLoadListener>(), ahListener, "yandex-unit")
        RewardedAd.load("yandex-unit", markup, cb as RewardedAdLoadListener)
        assertBlocked(AdSdk.YANDEX)
    }

    @Test
    fun prebidInterstitial() {
        val ad = InterstitialAdUnit(RuntimeEnvironment.getApplication(), "prebid-config", null)
        val bid = org.json.JSONObject().put("crid", "crid-1").put("adm", "<?xml version=\"1.0\"?>$VAST")
        val cb = MibeFen.setAd(ad, AdSdk.PREBID, AdFormat.INTERSTITIAL, appListener<InterstitialAdUnitListener>(), ahListener, "prebid-unit")
        ad.setInterstitialAdUnitListener(cb as InterstitialAdUnitListener)
        ad.loadAd(BidResponse("{\"seatbid\":[{\"bid\":[$bid]}]}", null))
        assertBlocked(AdSdk.PREBID)
    }

    @Test
    fun pubMaticInterstitial() {
        val ad = POBInterstitial("pubmatic-unit")
        val cb = MibeFen.setAd(ad, AdSdk.OPEN_WRAP_DFP, AdFormat.INTERSTITIAL, object : POBInterstitial.POBInterstitialListener() {}, ahListener, "pubmatic-unit")
        ad.setListener(cb as POBInterstitial.POBInterstitialListener)
        ad.loadAd(POBBid("pubmatic", 1.0, "crid-1", true, VAST, true))
        assertBlocked(AdSdk.OPEN_WRAP_DFP)
    }

    /** Bigo's ad served through AdMob's mediation. */
    @Test
    fun bigoInterstitialThroughAdMob() {
        val cb = MibeFen.setAd(AHAdMobInterstitialAd(), AdSdk.ADMOB, AdFormat.INTERSTITIAL, object : InterstitialAdLoadCallback() {}, ahListener, "admob-unit")
        com.google.android.gms.ads.interstitial.InterstitialAd.load("admob-unit", "BigoMediationAdapter",
            sg.bigo.ads.api.InterstitialAd("slot-1", "crid-1", VAST), cb as InterstitialAdLoadCallback)
        assertBlocked(AdSdk.BIGO_ADS)
    }

    companion object {
        const val LANDING = "https://blocked-ad.example/landing"
        const val VAST = "<VAST><Ad><InLine><Creatives><Creative><Linear><VideoClicks><ClickThrough>$LANDING</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>"
    }
}
