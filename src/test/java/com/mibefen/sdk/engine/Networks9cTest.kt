package com.mibefen.sdk.engine

import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.media.ads.network.common.model.Ad
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Ads of InMobi, AdMost, AATKit, Amazon and Nimbus handed to the engine as an app does, with a blocked landing page. */
@RunWith(RobolectricTestRunner::class)
class Networks9cTest : MibeFenInitBase() {
    private val blocked = mutableListOf<AdIncidentInfo>()
    private val ahListener = object : AHListener {
        override fun onAdBlocked(adIncidentInfo: AdIncidentInfo) { blocked += adIncidentInfo }
    }
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun inMobiInterstitial() {
        initializeOnce()
        // The engine puts its own listener on the ad in place of the app's, which it finds there.
        val ad = InMobiInterstitial(context, 1L, Ad("crid-1", CREATIVE), object : InterstitialAdEventListener() {})
        MibeFen.setAd(ad, AdSdk.INMOBI, AdFormat.INTERSTITIAL, null, ahListener, "1")
        ad.load()
        answerScripts(ad.webView!!) { blocked.isNotEmpty() }
        assertEquals(AdSdk.INMOBI, blocked[0].adNetwork)
    }

    companion object {
        const val CREATIVE = "<a href=\"https://blocked-ad.example/landing\"><img src=\"https://blocked-ad.example/ad.png\"></a>"
    }
}
