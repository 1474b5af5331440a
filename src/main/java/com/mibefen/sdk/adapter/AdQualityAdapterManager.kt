package com.mibefen.sdk.adapter

import android.content.Context
import android.view.ViewGroup
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import p.haeg.adnetwork.AdAdapter
import p.haeg.adnetwork.AdReferenceStore
import p.haeg.adnetwork.AdapterRegistry

/**
 * Takes the ads of an app's own mediation (direct mediation, through CustomMediationAdapter) and
 * keeps their references apart from the ads the engine finds itself.
 */
class AdQualityAdapterManager {
    val directMediationAdReferences = AdReferenceStore<AdAdapter>()

    @Volatile
    private var mediationIntegrated = false

    fun isMediationIntegrated(): Boolean = mediationIntegrated

    fun initializeSDK(
        context: Context,
        configuration: AHSdkConfiguration,
        listener: OnMibeFenInitializationCompleteListener?
    ) {
        // A mediation that initializes the engine through its adapter hands it its ads directly.
        mediationIntegrated = true
        MibeFen.initialize(context, configuration, listener)
    }

    fun removeAd(adFormat: AdFormat, adObject: Any) {
        directMediationAdReferences.removeAd(adFormat, adObject)
    }

    fun removeBannerViews(views: List<ViewGroup>) {
        directMediationAdReferences.removeBannerViews(views)
    }

    fun setAdapterMismatchInfoListener(listener: AdapterMismatchListener) {
        AdapterRegistry.setMismatchListener(listener)
    }
}
