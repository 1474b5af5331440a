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
import org.robolectric.annotation.ConscryptMode
import stubs.server.LoopbackServer

/** The "ad" module through OPGameNativeAPI, over the MAX stand-in and the loopback ad config host. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AdJobsTest {
    private lateinit var server: LoopbackServer
    private val out = ByteArrayOutputStream()
    private val stdout = System.out

    @Before
    fun start() {
        server = LoopbackServer.startHttps(0)
        System.setOut(PrintStream(out, true)); org.robolectric.shadows.ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        CommonInitializer.initAssetsConfig(app)
        AdInitializer().create(app)
        // The assets name the ad config host; point it at the loopback server.
        AdManager.destroy()
        val config = AdConfigInitializer.readConfigFromAssets(app)
        AdConfigParam.httpHost = server.host()
        AdManager.initialize(app, config)
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun stop() {
        call("destroy")
        System.setOut(stdout)
        server.stop()
        java.io.File("/tmp/ad-out.txt").writeText(out.toString())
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

    /** The ad config host's answer for one ad unit: a MAX mediation zone and three non-bidder waterfall zones. */
    private fun serveUnit(unit: String, type: String, waterfall: Int = 0, autoSeconds: Int = 0) {
        server.serve(
            "/service_aps/ad_unit/get_info", """{"code":200,"message":"ok","etag":"e-$unit","data":{
            "ad_type":"$type","ad_unit_id":"$unit","ad_unit_custom_name":"$unit","ad_unit_custom_id":"c1","name":"$unit",
            "status":1,"ad_unit_configs":{"ad_state":1,"max_usr_level_ctrl":$waterfall,"req_auto_t":$autoSeconds,"req_max_t":100},
            "ad_waterfall_list":[
              {"max":{"network_type":"mediation","ext_params":{"max_sdk_key":"test-sdk-key"},"basic_param_list":[{"zone_id":"$unit-m"}]}},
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

        assertTrue(call("showRewardedAd", """{"position":"shop"}""").getBoolean("success"))
        waitUntil("rewarded close") { unityGot("AdClosed", "example-rewarded") }
        assertTrue(unityGot("AdDisplayed", "example-rewarded"))
        assertTrue(unityGot("AdReceivedReward", "example-rewarded"))
        assertFalse(ready("Rewarded", "example-rewarded"))
    }
}
