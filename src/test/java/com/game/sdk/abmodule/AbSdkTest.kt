/*
 * Robolectric tests that drive the A/B module through OPGameNativeAPI with "ab." JSON requests,
 * against a loopback server that serves the files of ../example/server. Before each test, a
 * MibeFenInitializer is registered to catch the api key, stored preferences are cleared and the
 * SDK is initialized again, so each test fetches its config anew. Because the config arrives
 * asynchronously, checks first poll through await.
 */
package com.game.sdk.abmodule

import android.app.Application
import app.analytics.bisdk.AbConstants
import com.game.opsdk.CommonInitializer
import com.game.opsdk.base.OPGameNativeAPI
import com.game.opsdk.core.api.MibeFenInitializer
import com.game.opsdk.core.api.MibeFenInitializerRegistry
import com.game.opsdk.core.param.BaseGlobalParam
import com.game.opsdk.utils.OpSPUtils
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.LoopbackServer

@RunWith(RobolectricTestRunner::class)
class AbSdkTest {

    /**
     * Lazy and held in the companion, so the server starts on first use and stays up for every
     * later test in the process.
     */
    companion object {
        // AbConstants points the A/B API at http://127.0.0.1:18080/.
        val server: LoopbackServer by lazy { LoopbackServer.start(18080).serveDir(File("../example/server")) }
    }

    private var engineKey: String? = null

    @Before
    fun start() {
        server // started once for the process
        // Captures the api key that the A/B config hands to the engine; the first test checks it
        // at the end.
        MibeFenInitializerRegistry.register(object : MibeFenInitializer {
            override fun initialize(application: Application, apiKey: String, mibefenVoiceSwitch: String) {
                engineKey = apiKey
            }
        })
        // The SDK and its stores are process-wide: each test starts it afresh.
        OpSPUtils.getInstance().clear()
        // Clearing preferences and the init flag before initialize lets this call run fully
        // instead of reusing the earlier test's state.
        OpAbSdk.isInitialized = false
        val app = RuntimeEnvironment.getApplication()
        CommonInitializer.initAssetsConfig(app)
        OpAbSdk.initialize(app)
    }

    /**
     * Returns data.success, which for getters is the value itself: a JSON int comes back as Int
     * and a float as Double, so assertEquals(3, ...) and assertEquals(1.5, ...) compare like
     * types.
     */
    private fun call(method: String, params: String): Any? =
        JSONObject(OPGameNativeAPI.handleRequest("""{"requestId":1,"method":"ab.$method","params":$params}"""))
            .getJSONObject("data").get("success")

    /**
     * Polls every 50 ms for up to 10 s, then asserts once more, so a timeout fails the test
     * instead of hanging it.
     */
    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(what())
    }

    @Test
    fun valuesComeFromTheConfigAndItsApiKeyStartsTheEngine() {
        await { call("getStringValue", """{"paramKey":"ab_string","defaultValue":"none"}""") == "grouped" }
        assertEquals(3, call("getIntValue", """{"paramKey":"ab_int","defaultValue":0}"""))
        assertEquals(1.5, call("getFloatValue", """{"paramKey":"ab_float","defaultValue":0}"""))
        assertEquals(true, call("getBooleanValue", """{"paramKey":"ab_bool","defaultValue":false}"""))
        // The first strategy whose conditions hold gives the value (os_version < 1 fails, country IN [US, CA] holds).
        assertEquals("us", call("getStringValue", """{"paramKey":"ab_country","defaultValue":"none"}"""))
        // An unknown key returns the request's defaultValue for each of the four types.
        assertEquals("none", call("getStringValue", """{"paramKey":"missing","defaultValue":"none"}"""))
        assertEquals(7, call("getIntValue", """{"paramKey":"missing","defaultValue":7}"""))
        assertEquals(2.5, call("getFloatValue", """{"paramKey":"missing","defaultValue":2.5}"""))
        assertEquals(true, call("getBooleanValue", """{"paramKey":"missing","defaultValue":true}"""))
        assertEquals("example-key", engineKey)
        // The group's tag is stored for the next start.
        assertTrue(com.game.sdk.abmodule.processor.AbTagStore.getInstance().hasStoredTags())
    }

    @Test
    fun testSettersChangeGroupsValuesAndTags() {
        await { call("getStringValue", """{"paramKey":"ab_string","defaultValue":"none"}""") != "none" }
        // The setters act on globals, which are checked right after each call without waiting.
        call("setABTestDyeing", """{"paramKey":"ab_string"}""")
        assertEquals("test_a", BaseGlobalParam.abTestGroup)
        call("setABKeyValue", """{"paramKey":"ab_int","defaultValue":9}""")
        assertEquals(9, call("getIntValue", """{"paramKey":"ab_int","defaultValue":0}"""))
        call("setSessionId", "{}")
        assertTrue(AbConstants.isTestMode())
        // The config fetched from the A/B API is stored, and grouped when the group changes.
        await { OpSPUtils.getInstance().getInt("opsdk_ab_http_version", -1) == 2 }
        call("setABGroupId", """{"abGroupId":5}""")
        assertEquals("5", BaseGlobalParam.abtestGroupId)
        await { call("getStringValue", """{"paramKey":"ab_string","defaultValue":"none"}""") == "from_server" }
    }
}
