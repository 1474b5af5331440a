package com.game.opsdk.ad

import android.app.Activity
import android.os.Looper
import com.game.opsdk.CommonInitializer
import com.game.opsdk.ad.cache.AdCacheManager
import com.game.opsdk.ad.config.AdConfigInitializer
import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.ad.core.AdType
import com.game.opsdk.ad.dispatcher.AdAutoRequestScheduler
import com.game.opsdk.ad.manager.AdManager
import com.game.opsdk.base.OPGameNativeAPI
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LoopbackServer

/** The "ad" module through OPGameNativeAPI, over the MAX stand-in and the loopback ad config host. */
@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    private lateinit var server: LoopbackServer
    private val out = ByteArrayOutputStream()
    private val stdout = System.out

    @Before
    fun start() {
        server = LoopbackServer.start()
        System.setOut(PrintStream(out, true))
        val app = RuntimeEnvironment.getApplication()
        CommonInitializer.initAssetsConfig(app)
        OpAdSdk.initialize(app)
        // The assets name the ad config host; point it at the loopback server.
        AdManager.destroy()
        val config = AdConfigInitializer.readConfigFromAssets(app)
        AdConfigParam.httpHost = server.baseUrl()
        AdManager.initialize(app, config)
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    private fun activity() = com.game.opsdk.ad.manager.AdLifecycleManager.getCurrentActivity()!!

    @After
    fun stop() {
        OpAdSdk.destroy()
        System.setOut(stdout)
        server.stop()
    }

    private fun call(method: String, params: String = "{}"): JSONObject =
        JSONObject(OPGameNativeAPI.handleRequest("""{"requestId":1,"method":"ad.$method","params":$params}"""))
            .getJSONObject("data")

    private fun ready(kind: String, unit: String) = call("is${kind}AdReady", """{"placementId":"$unit"}""").getBoolean("isReady")

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    private fun unityGot(method: String, unit: String) =
        out.toString().lines().any { it.startsWith("UnitySendMessage") && "\"$method\"" in it && unit in it }

    /** The ad config host's answer for one ad unit: MAX mediation zones and three non-bidder waterfall zones. */
    private fun serveUnit(unit: String, type: String, waterfall: Int = 0, autoSeconds: Int = 0, maxShows: Int = 100, mediation: String = """{"zone_id":"$unit-m"}""") {
        server.serve(
            "/service_aps/ad_unit/get_info", """{"code":200,"message":"ok","etag":"e-$unit","data":{
            "ad_type":"$type","ad_unit_id":"$unit","ad_unit_custom_name":"$unit","ad_unit_custom_id":"c1","name":"$unit",
            "status":1,"ad_unit_configs":{"ad_state":1,"max_usr_level_ctrl":$waterfall,"req_auto_t":$autoSeconds,"req_max_t":$maxShows},
            "ad_waterfall_list":[
              {"max":{"network_type":"mediation","ext_params":{"max_sdk_key":"test-sdk-key"},"basic_param_list":[$mediation]}},
              {"max":{"network_type":"non-bidder","ext_params":{"max_sdk_key":"test-sdk-key"},"basic_param_list":[
                {"zone_id":"$unit-f1","floor_price":1.0},{"zone_id":"$unit-f2","floor_price":2.0},{"zone_id":"$unit-f5","floor_price":5.0}]}}]}}"""
        )
    }

    @Test
    fun rewardedLoadsAndShowsWithRewardAndCloseReachingTheGame() {
        serveUnit("example-rewarded", "reward")
        assertTrue(call("loadRewardedAd").getBoolean("success"))
        waitUntil("rewarded load") { unityGot("AdLoaded", "example-rewarded") }
        assertTrue(ready("Rewarded", "example-rewarded"))
        // Its events carry the A/B voice switch, apart from the unit's material switch (0 here).
        com.game.opsdk.core.param.BaseGlobalParam.mibefenVoiceSwitch = "1"
        val adData = AdCacheManager.getAllValidCachedAds("example-rewarded", AdType.REWARDED)[0].ad.adData
        assertEquals("1", com.game.opsdk.ad.report.AdEventContext.fromAdData(AdType.REWARDED, "example-rewarded", adData).mibefenVoiceSwitch)
        com.game.opsdk.core.param.BaseGlobalParam.mibefenVoiceSwitch = ""
        // A typed request whose answer is a plain object without the envelope gets that object as its data.
        server.serve("/plain", """{"ad_unit_id":"plain-unit"}""")
        val plain = kotlinx.coroutines.runBlocking {
            com.game.opsdk.network.api.OPNetworkApi.create().postJson(server.baseUrl() + "/plain", "{}", emptyMap(), com.game.opsdk.ad.model.OPAdData::class.java)
        }
        assertEquals("plain-unit", plain.data?.adUnitId)

        assertTrue(call("showRewardedAd", """{"position":"shop"}""").getBoolean("success"))
        waitUntil("rewarded close") { unityGot("AdClosed", "example-rewarded") }
        assertTrue(unityGot("AdDisplayed", "example-rewarded"))
        assertTrue(unityGot("AdReceivedReward", "example-rewarded"))
        assertFalse(ready("Rewarded", "example-rewarded"))

        // A load's listener hears its result once, when the ad has loaded, not also when the load starts.
        val loads = mutableListOf<Boolean>()
        OpAdSdk.loadRewardedAd(activity(), "example-rewarded") { loads += it }
        waitUntil("rewarded reload") { ready("Rewarded", "example-rewarded") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), loads)

        // The ad SDK's start registered the bridge that takes the engine's api key from the A/B config.
        com.game.opsdk.core.api.MibeFenInitializerRegistry.initialize(RuntimeEnvironment.getApplication(), "key-1", "1")
        assertEquals("key-1", com.game.opsdk.core.param.BaseGlobalParam.mibefenKey)
    }

    @Test
    fun interstitialShowBeforeLoadFailsThenLoadsAndLoadAndShowTimesOut() {
        serveUnit("example-interstitial", "interstitial")
        // A show with nothing cached fails and starts one load.
        assertFalse(call("showInterstitialAd").getBoolean("success"))
        waitUntil("interstitial load") { ready("Interstitial", "example-interstitial") }
        assertTrue(call("showInterstitialAd").getBoolean("success"))
        waitUntil("interstitial close") { unityGot("AdClosed", "example-interstitial") }

        // loadAndShow shows the ad once it has loaded.
        out.reset()
        assertTrue(call("loadAndShowInterstitialAd", """{"position":"level_end"}""").getBoolean("success"))
        waitUntil("interstitial load and show") { unityGot("AdClosed", "example-interstitial") }
        assertTrue(unityGot("AdDisplayed", "example-interstitial"))
        // Its result reaches an inline listener even when memory is collected while the ad loads.
        serveUnit("gc-unit", "interstitial")
        val shown = mutableListOf<Boolean>()
        OpAdSdk.loadAndShowInterstitialAd(activity(), "gc-unit") { shown += it }
        System.gc()
        waitUntil("load and show result") { shown.isNotEmpty() }

        // After its 5 s timeout, a load that arrives later (its config still on the way) is cached but not shown.
        serveUnit("late-unit", "interstitial")
        call("loadAndShowInterstitialAd", """{"placementId":"late-unit"}""")
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        waitUntil("late interstitial load") { ready("Interstitial", "late-unit") }
        assertFalse(unityGot("AdDisplayed", "late-unit"))
    }

    @Test
    fun bannerLoadsIntoItsContainerClosesAndTestOnlyMethodsWork() {
        // Two mediation zones: each zone's banner loads, and neither replaces the other mid-load.
        serveUnit("example-banner", "banner", waterfall = 1, mediation = """{"zone_id":"example-banner-m"},{"zone_id":"example-banner-m2"}""")
        assertTrue(call("loadBannerAd", """{"isTop":true}""").getBoolean("success"))
        waitUntil("banner load") { AdCacheManager.getAllValidCachedAds("example-banner", AdType.BANNER).size == 2 }
        assertTrue(ready("Banner", "example-banner"))
        val content = activity().findViewById<android.view.ViewGroup>(android.R.id.content)!!
        val container = content.getChildAt(0) as android.view.ViewGroup
        assertEquals(2, container.childCount)
        assertTrue(container.getChildAt(0) is com.applovin.mediation.ads.MaxAdView)
        assertFalse(unityGot("AdClosed", "example-banner"))
        assertTrue(unityGot("AdDisplayed", "example-banner"))
        assertTrue(call("closeBannerAd").getBoolean("success"))
        assertFalse(ready("Banner", "example-banner"))
        assertEquals(0, content.childCount)
        // Its impression gave the unit an eCPM: a banner has no waterfall stage, and the next load still completes.
        out.reset()
        assertTrue(call("loadBannerAd").getBoolean("success"))
        waitUntil("second banner load") { unityGot("AdLoaded", "example-banner") }
        // A new activity (as after a rotation) takes the banner again: the old activity's container does not refuse it.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(call("loadBannerAd").getBoolean("success"))

        assertTrue(Regex("show_[0-9a-f]{16}").matches(call("getAdShowId").getString("adShowId")))
        call("setChannelName", """{"channelName":"qa"}""")
        call("setSessionId")
        assertEquals("qa", com.game.opsdk.ad.config.AdGlobalData.channelName)
        assertTrue(com.game.opsdk.ad.config.AdGlobalData.isTest)
        call("showMaxDebuggerDialog")
        assertFalse(call("isPrivacyOptionsRequired").getBoolean("needShowPrivacyOptionsForm"))
        call("presentPrivacyOptionsForm")
        waitUntil("debugger and privacy form") { "mediation debugger shown" in out.toString() && "privacy options form shown" in out.toString() }

        call("destroy")
        assertEquals(-3, JSONObject(OPGameNativeAPI.handleRequest("""{"requestId":2,"method":"ad.getAdShowId"}""")).getInt("code"))
    }

    @Test
    fun waterfallBiddingCachingAndAutoRequests() {
        serveUnit("wf-unit", "reward", waterfall = 1, autoSeconds = 30)
        call("loadRewardedAd", """{"placementId":"wf-unit"}""")
        waitUntil("first load") { unityGot("AdLoaded", "wf-unit") }
        assertTrue(AdAutoRequestScheduler.hasScheduledTask("wf-unit", AdType.REWARDED))
        // Only mediation runs until a shown ad has given the unit an eCPM.
        assertEquals(1, AdCacheManager.getAllValidCachedAds("wf-unit", AdType.REWARDED).size)
        call("showRewardedAd", """{"placementId":"wf-unit"}""")
        waitUntil("first close") { unityGot("AdClosed", "wf-unit") }

        // With an eCPM the waterfall loads the sampled non-bidder zones before mediation; all are cached.
        out.reset()
        call("loadRewardedAd", """{"placementId":"wf-unit"}""")
        waitUntil("waterfall load") { unityGot("AdLoaded", "wf-unit") }
        assertEquals(4, AdCacheManager.getAllValidCachedAds("wf-unit", AdType.REWARDED).size)
        // Bidding shows one of them; the others stay cached.
        assertTrue(call("showRewardedAd", """{"placementId":"wf-unit"}""").getBoolean("success"))
        waitUntil("bidding winner close") { unityGot("AdClosed", "wf-unit") }
        assertEquals(3, AdCacheManager.getAllValidCachedAds("wf-unit", AdType.REWARDED).size)

        // The auto request reloads the unit after req_auto_t seconds.
        val before = AdCacheManager.getCachedAdByZoneId("wf-unit-m", AdType.REWARDED, com.game.opsdk.ad.model.AdNetWorkSourceType.MEDIATION)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31))
        waitUntil("auto request") {
            AdCacheManager.getCachedAdByZoneId("wf-unit-m", AdType.REWARDED, com.game.opsdk.ad.model.AdNetWorkSourceType.MEDIATION).let { it != null && it !== before }
        }
    }

    @Test
    fun aShowPastTheDailyCapLeavesTheCachedAdIdleAndAutoRequestsRunning() {
        serveUnit("cap-unit", "reward", autoSeconds = 30, maxShows = 1)
        call("loadRewardedAd", """{"placementId":"cap-unit"}""")
        waitUntil("load") { ready("Rewarded", "cap-unit") }
        assertTrue(call("showRewardedAd", """{"placementId":"cap-unit"}""").getBoolean("success"))
        waitUntil("close") { unityGot("AdClosed", "cap-unit") }
        call("loadRewardedAd", """{"placementId":"cap-unit"}""")
        waitUntil("reload") { ready("Rewarded", "cap-unit") }

        assertFalse(call("showRewardedAd", """{"placementId":"cap-unit"}""").getBoolean("success"))
        assertFalse(AdCacheManager.isAdShowing("cap-unit", AdType.REWARDED))
        assertTrue(AdAutoRequestScheduler.hasScheduledTask("cap-unit", AdType.REWARDED))
    }
}
