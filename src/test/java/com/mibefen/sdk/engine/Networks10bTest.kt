/*
 * Tests that ads from several networks, handed to the engine through MibeFen.setAd, are blocked
 * when their markup links to LANDING. setAd returns a callback, and the test installs it on the
 * network's ad in place of the app's listener before the ad loads, so the engine hears the load
 * first. Banners and HTML creatives render in a web view whose scripts answerScripts handles until
 * a block is recorded in blocked. Mediated AdMob ads are expected to be blocked under the network
 * that served them, not under ADMOB. Native ads go through assertNativeBlocked, nativeState and
 * the served ad's JSON or an in-app bidding request.
 */
package com.mibefen.sdk.engine

import android.os.Looper
import android.webkit.WebView
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.pubmatic.sdk.openwrap.banner.POBBannerView
import com.pubmatic.sdk.openwrap.core.POBBid
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import io.bidmachine.models.AuctionResult
import io.bidmachine.protobuf.AdExtension
import io.bidmachine.protobuf.rendering.Rendering
import java.time.Duration
import org.json.JSONObject
import p.haeg.adnetwork.sanitizeVast
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.PrebidNativeAd
import org.prebid.mobile.AdSize
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.eventhandlers.GamBannerEventHandler
import org.prebid.mobile.rendering.bidding.data.AdUnitConfiguration
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.networking.BaseNetworkTask
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Ads of Yandex (rewarded, interstitial and banner), Prebid, PubMatic, Google's natives, and (through AdMob mediation) Bigo, Moloco and BidMachine handed to the engine as an app does, with a landing page that the blocklist names: blocked. */
@RunWith(RobolectricTestRunner::class)
class Networks10bTest : NetworkAdsBase() {
    @Test
    fun yandexRewarded() {
        // For Yandex full-screen ads, the ad argument is the unit id string itself, since no ad
        // object exists before load. The callback is cast to the load listener that
        // RewardedAd.load expects.
        val cb = MibeFen.setAd("yandex-unit", AdSdk.YANDEX, AdFormat.REWARDED, appListener<RewardedAdLoadListener>(), ahListener, "yandex-unit")
        RewardedAd.load("yandex-unit", YANDEX_MARKUP, cb as RewardedAdLoadListener)
        assertBlocked(AdSdk.YANDEX)

        // A failed load reaches the app's own listener, for which the engine's stands in.
        var failed: AdRequestError? = null
        // Stands in for the app's listener so the test can see what the engine's callback passes
        // on.
        val app = object : RewardedAdLoadListener {
            override fun onAdLoaded(rewarded: RewardedAd) {}
            override fun onAdFailedToLoad(error: AdRequestError) { failed = error }
        }
        // assertSame below checks identity, so the callback must forward this same error object to
        // the app's listener, not a copy.
        val error = AdRequestError(4, "no fill", "yandex-failing")
        (MibeFen.setAd("yandex-failing", AdSdk.YANDEX, AdFormat.REWARDED, app, ahListener, "yandex-failing") as RewardedAdLoadListener)
            .onAdFailedToLoad(error)
        assertSame(error, failed)
    }

    @Test
    fun yandexBanner() {
        val banner = BannerAdView(RuntimeEnvironment.getApplication())
        banner.setAdUnitId("yandex-banner")
        // setAd is called after the unit id is set and before loadAd, so the callback is in place
        // before any event fires.
        val cb = MibeFen.setAd(banner, AdSdk.YANDEX, AdFormat.BANNER, appListener<BannerAdEventListener>(), ahListener, "yandex-banner")
        banner.setBannerAdEventListener(cb as BannerAdEventListener)
        banner.loadAd("<html>$CREATIVE</html>")
        // The creative renders in the banner's first child. The condition given to answerScripts
        // is checked against blocked and holds once any block has been recorded.
        answerScripts(banner.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertBannerBlocked(AdSdk.YANDEX)
    }

    @Test
    fun yandexInterstitial() {
        val cb = MibeFen.setAd("yandex-interstitial", AdSdk.YANDEX, AdFormat.INTERSTITIAL, appListener<InterstitialAdLoadListener>(), ahListener, "yandex-interstitial")
        InterstitialAd.load("yandex-interstitial", YANDEX_MARKUP, cb as InterstitialAdLoadListener)
        assertBlocked(AdSdk.YANDEX)
        // The incident carries the format and unit id that were passed to setAd.
        assertEquals(listOf(AdFormat.INTERSTITIAL, "yandex-interstitial"), listOf(blocked[0].adFormat, blocked[0].unitId))
    }

    @Test
    fun prebidInterstitial() {
        val ad = InterstitialAdUnit(RuntimeEnvironment.getApplication(), "prebid-config", null)
        // The bid's adm is a VAST document with an XML declaration in front. Its ClickThrough is
        // LANDING.
        val bid = org.json.JSONObject().put("crid", "crid-1").put("adm", "<?xml version=\"1.0\"?>$VAST")
        val cb = MibeFen.setAd(ad, AdSdk.PREBID, AdFormat.INTERSTITIAL, appListener<InterstitialAdUnitListener>(), ahListener, "prebid-unit")
        ad.setInterstitialAdUnitListener(cb as InterstitialAdUnitListener)
        // The response has one seatbid with one bid. The interstitial is given null where the
        // banner tests pass an AdUnitConfiguration.
        ad.loadAd(BidResponse("{\"seatbid\":[{\"bid\":[$bid]}]}", null))
        assertBlocked(AdSdk.PREBID)
        assertEquals("prebid-unit", blocked[0].unitId)
    }

    /** A Prebid banner of a GAM ad unit whose winning bid is a video (VAST) that links to a blocked landing page. */
    @Test
    fun prebidBanner() {
        val banner = BannerView(RuntimeEnvironment.getApplication(), "prebid-banner", GamBannerEventHandler("gam-unit", null))
        // The app's listener is set on the banner before setAd, and setAd is then given null for
        // it. pubMaticBanner uses the same order.
        banner.setBannerListener(appListener<BannerViewListener>())
        val cb = MibeFen.setAd(banner, AdSdk.PREBID, AdFormat.BANNER, null, ahListener, "prebid-banner")
        banner.setBannerListener(cb as BannerViewListener)
        val bid = org.json.JSONObject().put("crid", "crid-2").put("adm", "<?xml version=\"1.0\"?>$VAST")
        banner.loadAd(BidResponse("{\"seatbid\":[{\"bid\":[$bid]}]}", AdUnitConfiguration(AdSize(320, 50))))
        assertBlocked(AdSdk.PREBID)
        // A VAST winner is expected to produce both the generic block and the banner-specific
        // assertion.
        assertBannerBlocked(AdSdk.PREBID)
    }

    /** The same banner whose winning bid is HTML, shown in a web view inside the banner: inspected at display, let through where its HTML links elsewhere. */
    @Test
    fun prebidHtmlBanner() {
        // Destructuring keeps the order of the list: clean gets the link to advertiser.example and
        // bad gets CREATIVE. Each is a separate BannerView with the same unit id.
        val (clean, bad) = listOf("<a href=\"https://advertiser.example/landing\">ad</a>", CREATIVE).map { adm ->
            BannerView(RuntimeEnvironment.getApplication(), "prebid-html", GamBannerEventHandler("gam-unit", null)).apply {
                setBannerListener(MibeFen.setAd(this, AdSdk.PREBID, AdFormat.BANNER, appListener<BannerViewListener>(), ahListener, "prebid-html") as BannerViewListener)
                loadAd(BidResponse("{\"seatbid\":[{\"bid\":[${JSONObject().put("crid", "crid-4").put("adm", adm)}]}]}", AdUnitConfiguration(AdSize(320, 50))))
            }
        }
        // A clean banner raises no event to wait for, so its scripts are answered for a fixed two
        // seconds. For example, if now is 1000 ms, scripts are answered until the clock passes
        // 3000.
        val end = System.currentTimeMillis() + 2000
        answerScripts(clean.getChildAt(0) as WebView) { System.currentTimeMillis() > end }
        // The clean banner is checked before the bad one loads any scripts, so an empty list here
        // can only mean the clean banner was let through.
        assertTrue(blocked.isEmpty())
        answerScripts(bad.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertBannerBlocked(AdSdk.PREBID)
    }

    @Test
    fun pubMaticInterstitial() {
        val ad = POBInterstitial("pubmatic-unit")
        // The app listener is an empty subclass, because the test only watches ahListener.
        val cb = MibeFen.setAd(ad, AdSdk.OPEN_WRAP_DFP, AdFormat.INTERSTITIAL, object : POBInterstitial.POBInterstitialListener() {}, ahListener, "pubmatic-unit")
        ad.setListener(cb as POBInterstitial.POBInterstitialListener)
        // The interstitial bid carries VAST markup, while the banner bid below carries the HTML
        // CREATIVE.
        ad.loadAd(POBBid("pubmatic", 1.0, "crid-1", true, VAST, true))
        assertBlocked(AdSdk.OPEN_WRAP_DFP)
    }

    @Test
    fun pubMaticBanner() {
        val banner = POBBannerView(RuntimeEnvironment.getApplication(), "pubmatic-banner")
        banner.setListener(appListener<POBBannerView.POBBannerViewListener>())
        val cb = MibeFen.setAd(banner, AdSdk.OPEN_WRAP_DFP, AdFormat.BANNER, null, ahListener, "pubmatic-banner")
        banner.setListener(cb as POBBannerView.POBBannerViewListener)
        banner.loadAd(POBBid("pubmatic", 1.0, "crid-3", false, CREATIVE, true))
        // As with other banners, the creative is read from the view's first child once it has
        // loaded.
        answerScripts(banner.getChildAt(0) as WebView) { blocked.isNotEmpty() }
        assertBannerBlocked(AdSdk.OPEN_WRAP_DFP)
    }

    /** Bigo's ad served through AdMob's mediation. */
    @Test
    fun bigoInterstitialThroughAdMob() {
        // The AdMob wrapper is passed through held, and setAd names ADMOB. The load names Bigo's
        // adapter, so the block must be attributed to BIGO_ADS.
        val cb = MibeFen.setAd(held(AHAdMobInterstitialAd()), AdSdk.ADMOB, AdFormat.INTERSTITIAL, object : InterstitialAdLoadCallback() {}, ahListener, "admob-unit")
        com.google.android.gms.ads.interstitial.InterstitialAd.load("admob-unit", "BigoMediationAdapter",
            sg.bigo.ads.api.InterstitialAd("slot-1", "crid-1", VAST), cb as InterstitialAdLoadCallback)
        assertBlocked(AdSdk.BIGO_ADS)
    }

    /** Moloco's ad served through AdMob's mediation. */
    @Test
    fun molocoInterstitialThroughAdMob() {
        // The Moloco ad is loaded with its bid before setAd, so it already holds its markup when
        // AdMob's load hands it over.
        val moloco = com.moloco.sdk.publisher.FullscreenAd("moloco-unit")
        moloco.load("{\"seatbid\":[{\"bid\":[${org.json.JSONObject().put("crid", "crid-1").put("adm", VAST)}]}]}", null)
        val cb = MibeFen.setAd(held(AHAdMobInterstitialAd()), AdSdk.ADMOB, AdFormat.INTERSTITIAL, object : InterstitialAdLoadCallback() {}, ahListener, "admob-unit")
        com.google.android.gms.ads.interstitial.InterstitialAd.load("admob-unit", "MolocoMediationAdapter", moloco, cb as InterstitialAdLoadCallback)
        assertBlocked(AdSdk.MOLOCO)
    }

    /** BidMachine's ad served through AdMob's mediation; its markup sits in the ad's rendering extension. */
    @Test
    fun bidMachineInterstitialThroughAdMob() {
        // One rendering phase with one "mraid" component, whose content is VAST text rather than
        // HTML.
        val rendering = Rendering(listOf(Rendering.Phase(listOf(Rendering.Component("mraid", "<?xml version=\"1.0\"?>$VAST")))))
        val bidMachine = BidMachineAd<Any, Any, Any, Any, Any, Any>()
        // The rendering is reached only through the ad's AdExtension, so the engine must read the
        // markup there.
        bidMachine.load(AuctionResult("crid-1", CreativeFormat.Video), com.explorestack.protobuf.adcom.Ad("ad-1", AdExtension(rendering)))
        val cb = MibeFen.setAd(held(AHAdMobInterstitialAd()), AdSdk.ADMOB, AdFormat.INTERSTITIAL, object : InterstitialAdLoadCallback() {}, ahListener, "admob-unit")
        com.google.android.gms.ads.interstitial.InterstitialAd.load("admob-unit", "BidMachineMediationAdapter", bidMachine, cb as InterstitialAdLoadCallback)
        assertBlocked(AdSdk.BID_MACHINE)
    }

    /** Google's native ads keep the served ad's data, whose click-through the engine reads. */
    @Test
    fun adMobNative() = assertNativeBlocked(googleNative(LANDING), AdSdk.ADMOB)

    @Test
    fun gamCustomFormatNative() =
        assertNativeBlocked(NativeCustomFormatAd(mapOf("headline" to "Play"), null, "{\"click_url\":\"$LANDING\"}"), AdSdk.GAM)

    /** A Prebid native ad: the app's in-app bidding hands over the request that fetched its bid, whose native markup links to the landing page. */
    @Test
    fun prebidNative() {
        // The native markup nests link.url, which is LANDING.
        val adm = JSONObject().put("native", JSONObject().put("link", JSONObject().put("url", LANDING)))
        val targeting = JSONObject().put("hb_pb", "1.00").put("hb_bidder", "bidder").put("hb_cache_id", "cache-1")
        // ext.prebid.targeting carries the hb_* keys alongside the bid, with adm stored as a
        // string.
        val bid = JSONObject().put("crid", "crid-1").put("adm", adm.toString()).put("ext", JSONObject().put("prebid", JSONObject().put("targeting", targeting)))
        val request = BaseNetworkTask("{\"seatbid\":[{\"bid\":[$bid]}]}")
        val bidding = object : InAppBidding {
            // Only Prebid returns an object; the Amazon and Nimbus lookups return null. The
            // landing link can therefore be found only in the request's response.
            override fun getPrebidObject(adFormat: AdFormat, mediationAdUnitId: String) = request
            override fun getAmazonObject(adFormat: AdFormat, mediationAdUnitId: String) = null
            override fun getNimbusObject(adFormat: AdFormat, mediationAdUnitId: String) = null
        }
        // The PrebidNativeAd itself holds no link (its trailing arguments are null), so a block
        // here shows that the engine read the bid request.
        assertNativeBlocked(PrebidNativeAd("Play", "d", "Install", "s", null, null, null), AdSdk.PREBID, inAppBidding = bidding)
    }

    /** A Google native ad that the app hands over under Prebid is inspected as the Google ad it is (its adapter names AdMob). */
    @Test
    fun prebidGoogleNative() = assertNativeBlocked(googleNative(LANDING), AdSdk.PREBID, AdSdk.ADMOB)

    /** A native ad whose link the blocklist does not name is let through. */
    @Test
    fun cleanNativeLetThrough() {
        assertEquals(AdStateResult.VERIFIED, nativeState(googleNative("https://advertiser.example/landing"), AdSdk.ADMOB))
        // Advancing the main looper by one second gives any delayed block notice time to arrive
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(blocked.isEmpty())
    }

    /** A VAST ad's HTML resources are dropped before its content is inspected, also when they run over several lines. */
    @Test
    fun vastHtmlResourcesOverSeveralLinesAreDropped() {
        val vast = "<VAST><HTMLResource>\n<a href=\"$LANDING\">ad</a>\n</HTMLResource><HTMLResource>x</HTMLResource></VAST>"
        // sanitizeVast returns a nullable object, hence the non-null assertion. The test reads
        // back the same ge_vast_content key it wrote.
        val content = JSONObject().put("ge_vast_content", vast).sanitizeVast()!!.getString("ge_vast_content")
        // Both HTMLResource elements are gone, including the one whose content spans newlines,
        // leaving the empty VAST element.
        assertEquals("<VAST></VAST>", content)
    }

    private fun googleNative(link: String) =
        NativeAd("Play", "body", "Install", "advertiser", null, null, null, null, null, "{\"click_url\":\"$link\"}")

    companion object {
        // The class doc describes this as the landing page the blocklist names; every markup
        // constant below links to it.
        const val LANDING = "https://blocked-ad.example/landing"
        const val CREATIVE = "<a href=\"$LANDING\"><img src=\"https://blocked-ad.example/ad.png\"></a>"
        // Yandex markup puts the link inside the first bid's assets.
        const val YANDEX_MARKUP = "{\"ad\":{\"bids\":[{\"id\":\"crid-1\",\"assets\":[{\"link\":\"$LANDING\"}]}]}}"
        // The link sits in Linear/VideoClicks/ClickThrough of an InLine ad.
        const val VAST = "<VAST><Ad><InLine><Creatives><Creative><Linear><VideoClicks><ClickThrough>$LANDING</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>"
    }
}
