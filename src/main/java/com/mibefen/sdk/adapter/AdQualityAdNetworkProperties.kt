/*
 * Carries one ad's data from a network: mediation and network unit IDs, format, typed content and
 * creative ID, plus an optional WebView and targeting map.
 */
package com.mibefen.sdk.adapter

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

data class AdQualityAdNetworkProperties(
    val mediationAdUnitId: String,
    val adFormat: AdFormat,
    val adNetwork: AdSdk,
    val adNetworkUnitId: String,
    val contentType: AdDataType,
    val content: String,
    val creativeId: String,
    val webViewRef: WebView? = null,
    val customTargetingMap: Map<String, Any>? = HashMap(),
)
