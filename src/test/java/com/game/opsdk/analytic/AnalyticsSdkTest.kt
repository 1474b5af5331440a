/*
 * Drives the analytics module end to end through OPGameNativeAPI's JSON bridge under Robolectric,
 * with event uploads going to a loopback server on port 18080. Before each test the upload path
 * gets a success reply, the common and BI SDKs start, and the test waits until both the analytics
 * SDK and the global event params report being initialized; afterwards the analytics SDK is
 * destroyed. Checks look in three places: request bodies the server received, events still held in
 * the local store under source 102, and the event lists of the AppsFlyer and Firebase classes.
 * Every wait runs the main looper and polls until a deadline.
 */
package com.game.opsdk.analytic

import analytics.GlobalEventParam
import analytics2.EventStore
import android.content.Intent
import android.os.Looper
import app.analytics.bisdk.AdapterName
import app.tracking.SystemEventCollector
import com.appsflyer.AppsFlyerLib
import com.game.opsdk.CommonInitializer
import com.game.opsdk.analytic.core.OPAnalyticsSDK
import com.game.opsdk.analytic.core.OPBISDK
import com.game.opsdk.analytic.core.handler.AnalyticsMethodHandler
import com.game.opsdk.base.OPGameNativeAPI
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LoopbackServer

@RunWith(RobolectricTestRunner::class)
class AnalyticsSdkTest {
    /**
     * The server lives in the companion and starts lazily on first use, once per process; every
     * test reuses it and clears its received requests in start.
     */
    companion object {
        // The example assets config points event_upload_url at http://127.0.0.1:18080.
        val server: LoopbackServer by lazy { LoopbackServer.start(18080) }
        const val UPLOAD = "/stats/v1/event/upload"
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls until the deadline, idling the main looper before each check and sleeping 100 ms
     * between checks, so waitFor(10) makes at most about 100 checks. It returns false instead of
     * failing, which leaves the assertion and its message to the caller.
     */
    private fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(100)
        }
        return false
    }

    /**
     * Every call uses requestId 1 and the analytics module prefix; the whole reply is parsed and
     * returned.
     */
    private fun call(method: String, params: String = "{}"): JSONObject =
        JSONObject(OPGameNativeAPI.handleRequest("""{"requestId":1,"method":"analytics.$method","params":$params}"""))

    /**
     * The name is matched with its quotes, so counting "level_up" does not also count a longer
     * name such as level_up_2.
     */
    private fun uploads(name: String) = server.received(UPLOAD).count { "\"$name\"" in it.body }

    /**
     * An event drops out of this list once it has been uploaded successfully, which is how the
     * retry test sees delivery.
     */
    private fun storedNames() = runBlocking { EventStore.instance.dao.getEventsBySrc(102) }.map { it.eventName }

    @Before
    fun start() {
        // Clearing first keeps requests from earlier tests out of the counts made by uploads().
        server.clear()
        server.serve(UPLOAD, """{"code":0,"msg":"ok"}""")
        // As the host app starts it: the startup initializer loads the assets config, then the application starts the SDK.
        CommonInitializer().create(app)
        OPBISDK.initialize(app)
        assertTrue(waitFor(10) { OPAnalyticsSDK.isInitialized && GlobalEventParam.getInstance().isSdkInitialized() })
    }

    @After
    fun stop() = OPAnalyticsSDK.destroy()

    @Test
    fun trackEventIsStoredUploadedAndRetriedAfterAFailedUpload() {
        // The upload path answers 500 at first, so the first attempt fails and the event has to
        // stay stored.
        server.respond(UPLOAD, 500, """{"code":500,"msg":"down"}""")
        // Code 0 means only that the request was accepted; storing and uploading happen later,
        // hence the waits.
        assertEquals(0, call("trackEvent", """{"eventName":"level_up","eventParams":{"level":3}}""").getInt("code"))
        assertTrue(waitFor(40) { uploads("level_up") >= 1 })
        assertTrue("a failed upload keeps the event", "level_up" in storedNames())

        // With the reply switched back to success, the retry can go through, and the event leaving
        // the store shows it was delivered.
        server.serve(UPLOAD, """{"code":0,"msg":"ok"}""")
        assertTrue("the event is sent again", waitFor(60) { "level_up" !in storedNames() })
        assertTrue(uploads("level_up") >= 2)
        // The retried body carries level as the string "3", although the request passed it as the
        // number 3.
        assertTrue(server.received(UPLOAD).last { "level_up" in it.body }.body.contains("\"level\":\"3\""))
    }

    @Test
    fun handlerJobsReachTheirTargetsAndDestroyUnregisters() {
        // The Firebase adapter appears after initialization, so the test waits for it before
        // calling methods that feed Firebase.
        assertTrue(waitFor(10) { OPAnalyticsSDK.getAdapter(AdapterName.FIREBASE) != null })
        // Asserts that data.success is true, using the method name as the failure message.
        fun ok(method: String, params: String = "{}") =
            assertEquals(method, true, call(method, params).getJSONObject("data").getBoolean("success"))

        ok("setUserProperties", """{"userProperties":{"vip":1}}""")
        assertEquals("1", FirebaseAnalytics.userProperties["vip"])
        // The track methods reply at once with code 0; their effect is seen in the SDKs they feed.
        call("trackAppsFlyerEvent", """{"eventName":"af_purchase","eventParams":{"sku":"gem"}}""")
        call("trackFirebaseEvent", """{"eventName":"fb_open"}""")
        call("trackPlatformEvents", """{"eventName":"tutorial_done"}""")
        // Logged entries are matched by prefix because they hold more text after the name;
        // tutorial_done from trackPlatformEvents has to reach both SDKs.
        assertTrue(waitFor(10) {
            AppsFlyerLib.loggedEvents.any { it.startsWith("af_purchase {sku=gem}") } &&
                AppsFlyerLib.loggedEvents.any { it.startsWith("tutorial_done") } &&
                FirebaseAnalytics.loggedEvents.any { it.startsWith("fb_open") } &&
                FirebaseAnalytics.loggedEvents.any { it.startsWith("tutorial_done") }
        })
        assertTrue("platform events reach the stats upload too", waitFor(40) { uploads("tutorial_done") >= 1 })
        // The last upload holding tutorial_done must also carry vip as the number 1 that
        // setUserProperties set earlier.
        assertTrue("user properties go with the uploaded bundle", server.received(UPLOAD).last { "tutorial_done" in it.body }.body.contains("\"vip\":1"))

        assertEquals("en", call("getLanguage").getJSONObject("data").getString("language"))
        assertEquals("US", call("getCountry").getJSONObject("data").getString("country"))
        assertEquals("af_organic", call("getMediaSource").getJSONObject("data").getString("mediaSource"))
        ok("setSessionId")
        // The effect of setSessionId is read from the engagement tracker switching to test mode.
        assertTrue(SystemEventCollector.getInstance().engagementTracker!!.testMode)
        ok("openAppInStore")
        // openAppInStore is seen through the shadow application as an ACTION_VIEW intent to the
        // market details page of this package.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)

        // The handler is called directly here: a missing eventName and an empty one both get the
        // same error map back rather than an exception.
        val handler = AnalyticsMethodHandler()
        for (params in listOf(emptyMap(), mapOf("eventName" to ""))) {
            assertEquals(mapOf("success" to false, "error" to "eventName is required"), handler.handle("trackEvent", params))
        }

        // Destroying through the bridge both stops the SDK and removes the analytics module from
        // the bridge's registry.
        ok("destroy")
        assertFalse(OPAnalyticsSDK.isInitialized)
        assertFalse("analytics" in OPGameNativeAPI.getRegisteredModules())
    }
}
