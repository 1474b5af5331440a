/*
 * Provides the shared harness for the engine's tests. One loopback server serves the config and
 * blocklist, and a shadow web view keeps every script the engine evaluates. Helpers start the
 * engine once per process, wait on conditions while draining the main looper, and answer a
 * creative's scripts the way a browser would. Every ad must be handed over after initializeOnce
 * (or NetworkAdsBase's ready), because the first config pass lets go of ads handed over earlier.
 * NetworkAdsBase adds a blocked list and assertions on its first entry, and the last two classes
 * check a good key and a key with no blocklist.
 */
package com.mibefen.sdk.engine

import android.app.Activity
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AdSdkManager2
import p.haeg.adnetwork.AppConfig
import p.haeg.adnetwork.ConfigSynchronizer
import p.haeg.adnetwork.EndPointRequests
import p.haeg.adnetwork.RequestStatus
import stubs.server.LoopbackServer

/** A web view that keeps every script the engine runs with its callback, not only the last. */
@Implements(WebView::class)
class ScriptsWebView : ShadowWebView() {
    /**
     * Filled by whichever thread calls evaluateJavascript and drained by answerScripts on the test
     * thread, hence the concurrent queue. Scripts with no callback are not kept, since there is
     * nothing to answer.
     */
    val pending = java.util.concurrent.ConcurrentLinkedQueue<Pair<String, ValueCallback<String>>>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // The base shadow still runs, so its own record of the call, including
        // lastLoadDataWithBaseURL, stays as it would be.
        super.evaluateJavascript(script, callback)
        if (callback != null) pending += script to callback
    }
}

/** MibeFen.initialize with a key: the engine fetches its config and blocklist from the loopback server. */
@Config(shadows = [ScriptsWebView::class])
abstract class MibeFenInitBase {
    /** One server for the class: the engine, one per process, keeps the base URL and config of its first fetch. */
    protected val server get() = shared

    @Before
    fun start() {
        // Runs before initialize in every test, so even the first fetch of the process goes to the
        // loopback server.
        EndPointRequests.baseUrl = server.baseUrl()
    }

    protected fun initialize(key: String) = MibeFen.initialize(RuntimeEnvironment.getApplication(), AHSdkConfiguration(key))

    /** The engine is one per process: the first test initializes it; each waits until it has its config. */
    protected fun initializeOnce() {
        // A non-null notVerifyReason is taken to mean the engine has not started. A later call in
        // the same process skips initialize and only waits.
        if (AdSdkManager.notVerifyReason != null) initialize("example-key")
        // A cleared reason alone is not enough. The default manager must also have adapters, which
        // come with the config.
        waitUntil("the engine's config") { AdSdkManager.notVerifyReason == null && AdSdkManager2.getDefaultInstance().hasAdapters() }
        waitForFirstConfigPass()
    }

    /**
     * The end of its first config pass tells the engine once more, on a worker thread, and it then tears down the
     * inspectors of the ads it holds: ads are handed over after that.
     */
    protected fun waitForFirstConfigPass() {
        waitUntil("the first config pass") { ConfigSynchronizer.status == RequestStatus.SUCCESS_PERIODIC }
        // The worker's teardown gives no signal to wait on. A fixed 200 ms pause, then a drained
        // main looper, lets it finish before an ad is handed over.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Plays the browser behind the ad's web view, which the test JVM lacks: each script the engine
     * runs there is answered from the creative's markup (its links, its location, its tag).
     */
    protected fun answerScripts(webView: WebView, until: () -> Boolean) {
        val scripts = Shadow.extract<ScriptsWebView>(webView)
        // The creative as last loaded into the web view. Every answer below is built from this
        // markup alone.
        val page = scripts.lastLoadDataWithBaseURL.data
        val links = Regex("https?://[^\"]+").findAll(page).map { JSONObject().put("url", it.value) }.toList()
        waitUntil("the engine's verdict") {
            while (true) {
                // Drains every script queued since the last round. A script queued while answering
                // is picked up in the same loop, before the looper is advanced.
                val (script, callback) = scripts.pending.poll() ?: break
                // The location is always about:blank, tag and html requests get the whole markup,
                // and any other script gets the link list under entries.
                callback.onReceiveValue(when (script) {
                    "window.location.href" -> JSONObject.quote("about:blank")
                    "window.getTag();" -> JSONObject().put("tag", page).toString()
                    "window.getHtml();" -> JSONObject().put("html", page).toString()
                    else -> JSONObject().put("entries", JSONArray(links)).toString()
                })
            }
            // The engine tells the app of a block after a delay on the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Checked after answering and idling, so a verdict reached from this round's answers
            // is seen without another 10 ms sleep.
            until()
        }
    }

    /** The app keeps the ads it hands the engine, which holds them weakly. */
    private val heldAds = mutableListOf<Any>()
    /**
     * Returns its argument, so it can wrap an ad inline at the setAd call.
     */
    protected fun <T : Any> held(ad: T): T = ad.also { heldAds += it }

    /** Shows an AdMob interstitial in an app's activity; returns the ad's activity. */
    protected fun show(ad: InterstitialAd): Activity {
        // The ad starts its own activity from the app's. Robolectric only records the started
        // intent, so the class it names is built, set up and returned by hand.
        val app = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad.show(app)
        return Robolectric.buildActivity(Class.forName(shadowOf(app).nextStartedActivity.component!!.className)
            .asSubclass(Activity::class.java)).setup().get()
    }

    protected fun waitUntil(what: String, condition: () -> Boolean) {
        // Each wait gets 10 seconds. On time-out, the message lists every path the server
        // received, to show how far the engine got.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Idling runs what was posted to the main thread. Without it, such work would not run
            // while the test thread loops here.
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; got ${server.received().map { it.path }}" }
            Thread.sleep(10)
        }
    }

    // Each test class runs in its own JVM, whose end stops the server.
    private companion object {
        /**
         * Lazy, so the server starts on the first read of server. It serves files from
         * ../example/server, relative to the working directory.
         */
        val shared: LoopbackServer by lazy { LoopbackServer.start().serveDir(File("../example/server")) }
    }
}

/** Network tests: the engine started once per class; the app's AHListener collects blocks. */
abstract class NetworkAdsBase : MibeFenInitBase() {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list even though the
     * engine is shared.
     */
    protected val blocked = mutableListOf<AdIncidentInfo>()
    protected val ahListener = object : AHListener {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
    }

    /** Ads are handed over once the engine's first config pass has landed (it lets go of the ads it holds). */
    @Before
    fun ready() {
        initializeOnce()
        // Besides initializeOnce's checks, the stored SDK config must already have an adSdks entry
        // before any network ad is handed over.
        waitUntil("the engine") { MibeFen.isInitialized() && AppConfig.sdkConfig.getJsonObject()?.has("adSdks") == true }
        waitForFirstConfigPass()
    }

    /** The app's own listener of a network: it hears nothing that the test reads. */
    protected inline fun <reified T> appListener(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) { "hashCode" -> System.identityHashCode(proxy); "equals" -> proxy === args[0]; else -> null }
        } as T

    protected fun assertBlocked(adSdk: AdSdk) {
        // A blocked full-screen ad is told to the app's listener after a short delay.
        waitUntil("the block") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); blocked.isNotEmpty() }
        // Only the first block is checked. Callers that need later ones read the list themselves.
        assertEquals(adSdk, blocked[0].adNetwork)
    }

    /**
     * A loaded native ad handed to the engine (after its first config pass, which lets go of the ads it
     * holds): the engine checks it when the app asks for its state before showing it.
     */
    protected fun nativeState(ad: Any, adSdk: AdSdk, inAppBidding: InAppBidding? = null): AdStateResult {
        initializeOnce()
        // No app listener is passed. The state is asked for right after, with no load callback in
        // between.
        MibeFen.setAd(ad, adSdk, AdFormat.NATIVE, null, ahListener, "native-unit", inAppBidding)
        // The verdict comes back from this call. The AHListener hears of the block later on the
        // main looper, which assertBlocked waits for.
        return AdSdkManager.getAdResult(ad, AdFormat.NATIVE).adStateResult
    }

    protected fun assertNativeBlocked(ad: Any, adSdk: AdSdk, network: AdSdk = adSdk, inAppBidding: InAppBidding? = null) {
        // network differs from adSdk when the ad is handed over under one SDK but reported under
        // another, for example MAX reported as APPLOVIN.
        assertEquals(AdStateResult.BLOCKED, nativeState(ad, adSdk, inAppBidding))
        assertBlocked(network)
        assertEquals(AdFormat.NATIVE, blocked[0].adFormat)
    }

    /** A banner's block (told at once, from its web view's verdict): its network and format reach the app, which may load a new banner. */
    protected fun assertBannerBlocked(adSdk: AdSdk) {
        // Network and format are compared as one pair, so a failure shows both.
        assertEquals(adSdk to AdFormat.BANNER, blocked[0].let { it.adNetwork to it.adFormat })
        // A banner's block must ask the app to load a new ad.
        assertTrue(blocked[0].shouldLoadNewAd)
    }
}

@RunWith(RobolectricTestRunner::class)
class MibeFenInitTest : MibeFenInitBase() {
    @Test
    fun initializesWithKey() {
        // Called directly rather than through initializeOnce, so this test starts the engine
        // itself and makes the config request it then checks.
        initialize("example-key")
        waitUntil("the engine initialized") { MibeFen.isInitialized() }
        assertTrue(AppConfig.blockListConfig.isReady())
        // The engine must have fetched its config from the Android endpoint of the loopback
        // server.
        assertTrue(server.received("/api/sdk_config/android").isNotEmpty())
    }
}

/** A key that the server has no blocklist for: with no stored copy, the engine's next config pass stops it. */
@RunWith(RobolectricTestRunner::class)
class MibeFenBadKeyTest : MibeFenInitBase() {
    @Test
    fun badKeyFails() {
        initialize("bad-key")
        // The engine reports the failed blocklist fetch as an event that carries the key. Waiting
        // for it ensures the failure has happened before the next pass is forced.
        waitUntil("the blocklist failure") { server.received("/api/event").any { "bad-key" in it.body } }
        // The next pass comes with the app's return to the foreground (or the refresh interval).
        ConfigSynchronizer.emitUpdate()
        // isInitialized turning false marks the stop. With no stored copy, the blocklist must then
        // not be ready.
        waitUntil("the failure") { !MibeFen.isInitialized() }
        assertFalse(AppConfig.blockListConfig.isReady())
    }
}
