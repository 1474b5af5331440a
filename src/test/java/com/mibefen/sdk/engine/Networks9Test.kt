package com.mibefen.sdk.engine

import com.facebook.ads.InterstitialAdExtendedListener
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.banner.BannerListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.S2SRewardedVideoAdListener
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper
import com.mibefen.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd
import com.mibefen.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd
import android.os.Looper
import android.webkit.WebView
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AdSdkManager2

/** Ads of the direct networks, handed to the engine as an app does, are inspected and blocked by the blocklist. */
@RunWith(RobolectricTestRunner::class)
class Networks9Test : MibeFenInitBase() {
    private val blocked = mutableListOf<AdIncidentInfo>()
    private val ah = object : AHListener {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
    }
    /** A served ad's data (JSON) whose link is on the blocklist. */
    private val adJson = """{"request_id":"r-1","link":"https://blocked-ad.example/landing"}"""

    /** A served response that carries a VAST document whose click-through is on the blocklist. */
    private val vastResponse = "<tns:Response><tns:Ad>&lt;VAST version=\"3.0\"&gt;&lt;Ad&gt;&lt;InLine&gt;&lt;Creatives&gt;&lt;Creative&gt;" +
        "&lt;Linear&gt;&lt;VideoClicks&gt;&lt;ClickThrough&gt;https://blocked-ad.example/landing&lt;/ClickThrough&gt;" +
        "&lt;/VideoClicks&gt;&lt;/Linear&gt;&lt;/Creative&gt;&lt;/Creatives&gt;&lt;/InLine&gt;&lt;/Ad&gt;&lt;/VAST&gt;</tns:Ad></tns:Response>"

    /**
     * The engine is started once per class (its state lives as long as the JVM). Each config pass
     * lets go of the ads it holds, so ads are handed over once the first pass has landed.
     */
    private fun ready() {
        if (MibeFen.isInitialized()) return
        initialize("example-key")
        waitUntil("the engine") { MibeFen.isInitialized() && AdSdkManager2.getDefaultInstance().hasAdapters() }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
    }

    /** The engine tells the app of a full-screen block after a short delay on the main looper. */
    private fun awaitBlock() = waitUntil("the block") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        blocked.isNotEmpty()
    }

    /** The app's own listener of a network's ad (its events are not looked at here). */
    private inline fun <reified T> app(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Test
    fun fyberInterstitialBlocked() {
        ready()
        val ad = FyberInterstitialAd("spot-1")
        val cb = MibeFen.setAd(ad, AdSdk.FYBER, AdFormat.INTERSTITIAL, app<InterstitialListener>(), ah, "spot-1") as InterstitialListener
        Interstitial.setInterstitialListener(cb)
        InneractiveAdSpotManager.get().createSpot("spot-1").requestAd("cr-1", vastResponse)
        Interstitial.request("spot-1")
        awaitBlock()
        assertEquals(AdSdk.FYBER, blocked.single().adNetwork)
    }

    @Test
    fun metaInterstitialBlocked() {
        ready()
        val ad = com.facebook.ads.InterstitialAd(RuntimeEnvironment.getApplication(), "fb-1", adJson)
        val cb = MibeFen.setAd(ad, AdSdk.FACEBOOK, AdFormat.INTERSTITIAL, app<InterstitialAdExtendedListener>(), ah, "fb-1")
        ad.loadAd(cb as InterstitialAdExtendedListener)
        awaitBlock()
        assertEquals(AdSdk.FACEBOOK, blocked.single().adNetwork)
    }

    /** A Meta native ad whose served data links to a blocked landing page: checked when the app asks for its state. */
    @Test
    fun metaNativeBlocked() {
        initializeOnce()
        val ad = com.facebook.ads.NativeAd("fb-native", mapOf("headline" to "Play"), com.facebook.ads.NativeAd.AdCreativeType.IMAGE)
        ad.loadAd(adJson)
        MibeFen.setAd(ad, AdSdk.FACEBOOK, AdFormat.NATIVE, null, ah, "fb-native")
        assertEquals(AdStateResult.BLOCKED, AdSdkManager.getAdResult(ad, AdFormat.NATIVE).adStateResult)
        awaitBlock()
        assertEquals(AdFormat.NATIVE, blocked.single().adFormat)
    }

    /** A DT Exchange banner shown in the app's container, whose creative links to a blocked landing page. */
    @Test
    fun fyberBannerBlocked() {
        ready()
        val container = FyberBannerWrapper(RuntimeEnvironment.getApplication())
        val cb = MibeFen.setAd(container, AdSdk.FYBER, AdFormat.BANNER, app<BannerListener>(), ah, "spot-2")
        Banner.setBannerListener(cb as BannerListener)
        Banner.show("spot-2", "<a href=\"https://blocked-ad.example/landing\">ad</a>", container)
        answerScripts(container.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertEquals(AdSdk.FYBER to AdFormat.BANNER, blocked.single().let { it.adNetwork to it.adFormat })
    }

    /** A Meta banner whose served data links to [link]. */
    private fun loadMetaBanner(link: String, app: com.facebook.ads.AdListener = app()): com.facebook.ads.AdView {
        ready()
        val ad = com.facebook.ads.AdView(RuntimeEnvironment.getApplication(), "fb-2", """{"request_id":"r-2","markup":"<a href='$link'>ad</a>"}""")
        val cb = MibeFen.setAd(ad, AdSdk.FACEBOOK, AdFormat.BANNER, app, ah, "fb-2")
        ad.loadAd(cb as com.facebook.ads.AdListener)
        return ad
    }

    @Test
    fun metaBannerBlocked() {
        loadMetaBanner("https://blocked-ad.example/landing")
        awaitBlock()
        assertEquals(AdSdk.FACEBOOK to AdFormat.BANNER, blocked.single().let { it.adNetwork to it.adFormat })
    }

    /** A banner whose creative links elsewhere is let through: the app hears its load, the engine verifies it. */
    @Test
    fun cleanBannerLetThrough() {
        var loaded = false
        val app = object : com.facebook.ads.AdListener by app<com.facebook.ads.AdListener>() {
            override fun onAdLoaded(ad: com.facebook.ads.Ad) { loaded = true }
        }
        val ad = loadMetaBanner("https://fine-ad.example/landing", app)
        waitUntil("the verdict") { AdSdkManager.getAdResult(ad, AdFormat.BANNER).adStateResult == AdStateResult.VERIFIED }
        assertTrue(loaded && blocked.isEmpty())
    }

    /** A DT Exchange rewarded ad whose MRAID creative, shown in the spot's web view, links to a blocked landing page. */
    @Test
    fun fyberRewardedBlocked() {
        ready()
        val cb = MibeFen.setAd(held(FyberRewardedAd("spot-r")), AdSdk.FYBER, AdFormat.REWARDED, app<RewardedListener>(), ah, "spot-r")
        Rewarded.setRewardedListener(cb as RewardedListener)
        val spot = InneractiveAdSpotManager.get().createSpot("spot-r")
        val html = "<a href=\"https://blocked-ad.example/landing\">ad</a>"
        spot.requestAd(RuntimeEnvironment.getApplication(), "cr-2", "<tns:Response><tns:AdType Value=\"4\"/><tns:Ad>$html</tns:Ad></tns:Response>")
        Rewarded.request("spot-r")
        answerScripts(spot.webViewController.webView) { blocked.isNotEmpty() }
        assertEquals(listOf(AdSdk.FYBER, AdFormat.REWARDED, "spot-r"), blocked.single().run { listOf(adNetwork, adFormat, unitId) })
    }

    /** A Meta rewarded video; the engine takes the app's server-side reward listener. */
    @Test
    fun metaRewardedBlocked() {
        ready()
        val ad = RewardedVideoAd(RuntimeEnvironment.getApplication(), "fb-r", adJson)
        val cb = MibeFen.setAd(ad, AdSdk.FACEBOOK, AdFormat.REWARDED, app<S2SRewardedVideoAdListener>(), ah, "fb-r")
        ad.loadAd(cb as S2SRewardedVideoAdListener)
        awaitBlock()
        assertEquals(listOf(AdSdk.FACEBOOK, AdFormat.REWARDED, "fb-r"), blocked.single().run { listOf(adNetwork, adFormat, unitId) })
    }
}
