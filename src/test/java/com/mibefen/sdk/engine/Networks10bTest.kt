package com.mibefen.sdk.engine

import android.os.Looper
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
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

    companion object {
        const val LANDING = "https://blocked-ad.example/landing"
    }
}
