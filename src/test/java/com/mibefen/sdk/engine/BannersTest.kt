/*
 * Checks that an AdMob banner registered with the engine through setAd before loadAd gets blocked.
 * The test waits until the listener has seen a load and the banner's first child is a WebView,
 * then hands that view to assertBlocked, which expects a BANNER incident.
 */
package com.mibefen.sdk.engine

import android.webkit.WebView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.mibefen.sdk.engine.adformat.AdFormat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Banners handed to the engine are inspected and blocked where the blocklist matches. */
@RunWith(RobolectricTestRunner::class)
class BannersTest : GoogleAdsBase() {
    @Test
    fun blocksAdMobBanner() {
        initializeOnce()
        var loaded = false
        val adView = AdView(context)
        adView.adUnitId = "unit"
        adView.adListener = object : AdListener() { override fun onAdLoaded() { loaded = true } }
        MibeFen.setAd(adView, AdSdk.ADMOB, AdFormat.BANNER, null, ahListener, "unit")
        adView.loadAd(creative)
        assertBlocked({ (adView.getChildAt(0) as? WebView)?.takeIf { loaded } }, AdFormat.BANNER)
    }
}
