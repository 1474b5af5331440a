/*
 * An ad network implements this for ad quality checks: return the winning ad's properties, clear
 * its cache after a block, and report the adapter name and version.
 */
package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.adformat.AdFormat

interface AdQualityAdNetworkProtocol {
    fun getWinningBid(mediationAdUnitId: String, adFormat: AdFormat, mediationObject: Any): AdQualityAdNetworkProperties
    fun onAdBlockedCleanCache(mediationAdUnitId: String, adFormat: AdFormat, mediationObject: Any, adNetworkUnitId: String, creativeId: String)
    fun adNetworkAdapterName(adFormat: AdFormat): String
    fun getAdNetworkVersion(): String
}
