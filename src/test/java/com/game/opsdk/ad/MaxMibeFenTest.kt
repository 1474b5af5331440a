/*
 * Checks, under Robolectric, that MAX rewarded, interstitial and banner units requested through
 * the game's JSON bridge are inspected by the ad-quality engine and that each block ends up as a
 * stored analytics event. Setup starts the common, BI, ad and analytics SDKs, points the ad config
 * host at the inherited server and registers the engine. Each test then serves a unit config with
 * mibefen_material_switch set to 1 and asks the bridge to load that unit. A unit counts as blocked
 * once an adc_mibefen_blocked event naming it is found in the event store.
 */
package com.game.opsdk.ad

import analytics2.EventStore
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.applovin.impl.mediation.MaxAdImpl
import com.game.opsdk.CommonInitializer
import com.game.opsdk.ad.config.AdConfigInitializer
import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.ad.manager.AdManager
import com.game.opsdk.ad.mibefen.OPAppHbrInitializer
import com.game.opsdk.analytic.core.OPAnalyticsSDK
import com.game.opsdk.analytic.core.OPBISDK
import com.game.opsdk.base.OPGameNativeAPI
import com.game.opsdk.core.api.MibeFenInitializerRegistry
import com.mibefen.sdk.engine.MibeFenInitBase
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MAX ads loaded through OPGameNativeAPI with the unit's mibefen_material_switch on go through the engine. */
@RunWith(RobolectricTestRunner::class)
class MaxMibeFenTest : MibeFenInitBase() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun startSdks() {
        CommonInitializer().create(app)
        OPBISDK.initialize(app)
        OpAdSdk.initialize(app)
        // The manager is torn down first, so the initialize below starts from a fresh manager even
        // when an earlier test in the same process already set it up.
        AdManager.destroy()
        val config = AdConfigInitializer.readConfigFromAssets(app)
        // The host is set before AdManager.initialize so that the unit requests it makes reach the
        // test server that serveUnit feeds.
        AdConfigParam.httpHost = server.baseUrl()
        AdManager.initialize(app, config)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The A/B config's api key starts the engine.
        MibeFenInitializerRegistry.initialize(app, "example-key", "0")
        // The MAX stand-in's ads lead to a domain on the engine's blocklist.
        MaxAdImpl.landingPage = "https://blocked-ad.example/landing"
        // Both waits finish before any test loads an ad, so every load happens against a running
        // engine that has done its first config pass.
        waitUntil("the engine") { OPAppHbrInitializer.isInit() }
        waitForFirstConfigPass()
    }

    @After
    fun stopSdks() {
        OpAdSdk.destroy()
        OPAnalyticsSDK.destroy()
    }

    /**
     * Registers the get_info reply for one unit: its ad_type, a single MAX waterfall entry whose
     * zone id is the unit name plus "-m", and ad_unit_configs with mibefen_material_switch 1. The
     * etag differs per unit, for example "e-mf-banner".
     */
    private fun serveUnit(unit: String, type: String) = server.serve(
        "/service_aps/ad_unit/get_info", """{"code":200,"message":"ok","etag":"e-$unit","data":{
        "ad_type":"$type","ad_unit_id":"$unit","ad_unit_custom_name":"$unit","ad_unit_custom_id":"c1","name":"$unit","status":1,
        "ad_unit_configs":{"ad_state":1,"mibefen_material_switch":1,"req_max_t":100},"ad_waterfall_list":[{"max":{
        "network_type":"mediation","ext_params":{"max_sdk_key":"test-sdk-key"},"basic_param_list":[{"zone_id":"$unit-m"}]}}]}}"""
    )

    /** The blocked event that the analytics SDK recorded for the unit (the engine tells of a block after a delay). */
    private fun blockedReported(unit: String): Boolean {
        // Each poll moves the main looper 100 ms forward, so a block report the engine delivers
        // after a delay can arrive before the store is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Events are fetched by source 103; a match needs both the event name and the unit id
        // somewhere inside the serialized eventParams.
        return runBlocking { EventStore.instance.dao.getEventsBySrc(103) }
            .any { it.eventName == "adc_mibefen_blocked" && unit in it.eventParams }
    }

    /**
     * Sends ad.<method> with the unit as placementId and fails, showing the raw reply, unless
     * data.success is true; this checks only that the load was accepted, not that an ad arrived.
     */
    private fun load(method: String, unit: String) =
        OPGameNativeAPI.handleRequest("""{"requestId":1,"method":"ad.$method","params":{"placementId":"$unit"}}""")
            .let { assertTrue(it, JSONObject(it).getJSONObject("data").getBoolean("success")) }

    @Test
    fun rewardedAndInterstitialAreInspectedAndTheBlockedOnesReported() {
        serveUnit("mf-rewarded", "reward")
        load("loadRewardedAd", "mf-rewarded")
        // The rewarded block is awaited before the interstitial unit is served, so each event is
        // matched against its own unit id.
        waitUntil("the rewarded block") { blockedReported("mf-rewarded") }
        serveUnit("mf-interstitial", "interstitial")
        load("loadInterstitialAd", "mf-interstitial")
        waitUntil("the interstitial block") { blockedReported("mf-interstitial") }
    }

    @Test
    fun bannerIsInspectedAndTheBlockedOneReported() {
        serveUnit("mf-banner", "banner")
        load("loadBannerAd", "mf-banner")
        var webView: WebView? = null
        // The banner's WebView is searched for from the activity's decor view on every poll until
        // one appears.
        waitUntil("the banner") { webView = findWebView(activity.window.decorView); webView != null }
        // The found WebView goes to answerScripts with the banner's block report as the condition
        // it waits for.
        answerScripts(webView!!) { blockedReported("mf-banner") }
    }

    /**
     * Depth-first search: returns the view itself when it is a WebView, otherwise the first
     * WebView among a ViewGroup's children in index order, or null when there is none.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }
}
