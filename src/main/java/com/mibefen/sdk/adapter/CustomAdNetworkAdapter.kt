package com.mibefen.sdk.adapter

import com.mibefen.sdk.engine.AdSdk
import p.haeg.adnetwork.n3

interface CustomAdNetworkAdapter {
    fun getCustomAdNetworkAdSdk(): AdSdk?
    fun getAdapterVersion(): String
    fun initAdQualityService(implAdQualityAdNetworkProtocol: AdQualityAdNetworkProtocol): Boolean {
        // Returns true only when a network other than NONE is registered.
        return getCustomAdNetworkAdSdk()
            ?.takeIf { it != AdSdk.NONE }
            ?.let {
                n3.a.a(it, implAdQualityAdNetworkProtocol)
                true
            } ?: false
    }
}
