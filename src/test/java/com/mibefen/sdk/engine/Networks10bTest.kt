package com.mibefen.sdk.engine

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.pubmatic.sdk.openwrap.core.POBBid
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import io.bidmachine.BidMachineAd
import io.bidmachine.CreativeFormat
import io.bidmachine.models.AuctionResult
import io.bidmachine.protobuf.AdExtension
import io.bidmachine.protobuf.rendering.Rendering
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Ads of Yandex (rewarded and interstitial), Prebid, PubMatic, and (through AdMob mediation) Bigo, Moloco and BidMachine handed to the engine as an app does, with a landing page that the blocklist names: blocked. */
@RunWith(RobolectricTestRunner::class)
class Networks10bTest : NetworkAdsBase() {
    @Test
    fun yandexRewarded() {
        val cb = MibeFen.setAd("yandex-unit", AdSdk.YANDEX, AdFormat.REWARDED, appListener<RewardedAdLoadListener>(), ahListener, "yandex-unit")
        RewardedAd.load("yandex-unit", YANDEX_MARKUP, cb as RewardedAdLoadListener)
        assertBlocked(AdSdk.YANDEX)
    }

    @Test
    fun yandexInterstitial() {
        val cb = MibeFen.setAd("yandex-interstitial", AdSdk.YANDEX, AdFormat.INTERSTITIAL, appListener<InterstitialAdLoadListener>(), ahListener, "yandex-interstitial")
        InterstitialAd.load("yandex-interstitial", YANDEX_MARKUP, cb as InterstitialAdLoadListener)
        assertBlocked(AdSdk.YANDEX)
        assertEquals(listOf(AdFormat.INTERSTITIAL, "yandex-interstitial"), listOf(blocked[0].adFormat, blocked[0].unitId))
    }

    @Test
    fun prebidInterstitial() {
        val ad = InterstitialAdUnit(RuntimeEnvironment.getApplication(), "prebid-config", null)
        val bid = org.json.JSONObject().put("crid", "crid-1").put("adm", "<?xml version=\"1.0\"?>$VAST")
        val cb = MibeFen.setAd(ad, AdSdk.PREBID, AdFormat.INTERSTITIAL, appListener<InterstitialAdUnitListener>(), ahListener, "prebid-unit")
        ad.setInterstitialAdUnitListener(cb as InterstitialAdUnitListener)
        ad.loadAd(BidResponse("{\"seatbid\":[{\"bid\":[$bid]}]}", null))
        assertBlocked(AdSdk.PREBID)
        assertEquals("prebid-unit", blocked[0].unitId)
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

    /** Moloco's ad served through AdMob's mediation. */
    @Test
    fun molocoInterstitialThroughAdMob() {
        val moloco = com.moloco.sdk.publisher.FullscreenAd("moloco-unit")
        moloco.load("{\"seatbid\":[{\"bid\":[${org.json.JSONObject().put("crid", "crid-1").put("adm", VAST)}]}]}", null)
        val cb = MibeFen.setAd(AHAdMobInterstitialAd(), AdSdk.ADMOB, AdFormat.INTERSTITIAL, object : InterstitialAdLoadCallback() {}, ahListener, "admob-unit")
        com.google.android.gms.ads.interstitial.InterstitialAd.load("admob-unit", "MolocoMediationAdapter", moloco, cb as InterstitialAdLoadCallback)
        assertBlocked(AdSdk.MOLOCO)
    }

    /** BidMachine's ad served through AdMob's mediation; its markup sits in the ad's rendering extension. */
    @Test
    fun bidMachineInterstitialThroughAdMob() {
        val rendering = Rendering(listOf(Rendering.Phase(listOf(Rendering.Component("mraid", "<?xml version=\"1.0\"?>$VAST")))))
        val bidMachine = BidMachineAd<Any, Any, Any, Any, Any, Any>()
        bidMachine.load(AuctionResult("crid-1", CreativeFormat.Video), com.explorestack.protobuf.adcom.Ad("ad-1", AdExtension(rendering)))
        val cb = MibeFen.setAd(AHAdMobInterstitialAd(), AdSdk.ADMOB, AdFormat.INTERSTITIAL, object : InterstitialAdLoadCallback() {}, ahListener, "admob-unit")
        com.google.android.gms.ads.interstitial.InterstitialAd.load("admob-unit", "BidMachineMediationAdapter", bidMachine, cb as InterstitialAdLoadCallback)
        assertBlocked(AdSdk.BID_MACHINE)
    }

    companion object {
        const val LANDING = "https://blocked-ad.example/landing"
        const val YANDEX_MARKUP = "{\"ad\":{\"bids\":[{\"id\":\"crid-1\",\"assets\":[{\"link\":\"$LANDING\"}]}]}}"
        const val VAST = "<VAST><Ad><InLine><Creatives><Creative><Linear><VideoClicks><ClickThrough>$LANDING</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>"
    }
}
