/*
 * Lets a custom network adapter register its protocol implementation with the SDK manager.
 */
package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.AdSdk
import p.haeg.adnetwork.AdSdkManager

interface CustomAdNetworkAdapter {
    fun getCustomAdNetworkAdSdk(): AdSdk?
    fun getAdapterVersion(): String
    /**
     * Returns false without registering when there is no AdSdk or it is NONE.
     */
    fun initAdQualityService(implAdQualityAdNetworkProtocol: AdQualityAdNetworkProtocol): Boolean {
        return getCustomAdNetworkAdSdk()
            ?.takeIf { it != AdSdk.NONE }
            ?.let {
                AdSdkManager.registerCustomAdSdk(it, implAdQualityAdNetworkProtocol)
                true
            } ?: false
    }
}
