// Stand-in for Moloco SDK class VastAd: a parsed VAST ad (its markup).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render

class VastAd(val vastXml: String)
