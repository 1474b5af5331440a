// Stand-in for Moloco SDK class MolocoAd and its factory createAdInfo: which ad unit an ad event is about.
package com.moloco.sdk.publisher

data class MolocoAd(val adUnitId: String)

fun createAdInfo(adUnitId: String): MolocoAd = MolocoAd(adUnitId)
