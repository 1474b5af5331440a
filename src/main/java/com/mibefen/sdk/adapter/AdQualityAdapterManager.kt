/*
 * Routes ads from an app's own mediation to the engine's per-ad inspectors, kept in
 * directMediationAdReferences by format and ad object. Each verify, display or analyze call first
 * finds the inspector through analyzerFor, which looks in this registry, then in the engine's
 * store, and otherwise builds one through the adapter factory and records it here. The call then
 * goes to that inspector only when it supports the role. Display, click and close events reach
 * only inspectors recorded in this registry. removeAd and removeBannerViews drop entries once the
 * mediation is done with them.
 */
package com.mibefen.sdk.adapter

import android.content.Context
import android.view.ViewGroup
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import p.haeg.adnetwork.AdAdapter
import p.haeg.adnetwork.AdAnalyzer
import p.haeg.adnetwork.AdQualityTimeoutListener
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.AdVerifier
import p.haeg.adnetwork.AdViewRegistry
import p.haeg.adnetwork.AdapterRegistry
import p.haeg.adnetwork.AnalyzeListenerWrapper
import p.haeg.adnetwork.BaseAdData
import p.haeg.adnetwork.MediationParams

/**
 * Takes the ads of an app's own mediation (direct mediation, through CustomMediationAdapter) and
 * keeps their references apart from the ads the engine finds itself.
 */
class AdQualityAdapterManager {
    /**
     * Public. An entry stays until removeAd or removeBannerViews drops it, and analyzerFor adds
     * the inspectors it builds.
     */
    val directMediationAdReferences = AdViewRegistry<AdAdapter>()

    /**
     * Set only by initializeSDK and never reset here.
     */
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
        // The flag is already true, so it stays true even if this call then throws.
        MibeFen.initialize(context, configuration, listener)
    }

    fun removeAd(adFormat: AdFormat, adObject: Any) {
        // After removal, later events for this ad are ignored, and a new verify or analyze call
        // would build a fresh inspector.
        directMediationAdReferences.removeAd(adFormat, adObject)
    }

    fun removeBannerViews(views: List<ViewGroup>) {
        directMediationAdReferences.removeBannerViews(views)
    }

    fun setAdapterMismatchInfoListener(listener: AdapterMismatchListener) {
        // The listener is set on the shared AdapterRegistry, not on this instance.
        AdapterRegistry.setMismatchListener(listener)
    }

    /**
     * The engine's inspector for an ad of the app's mediation: the one the app handed the ad to
     * through MibeFen.setAd (a mediation such as AdMost or AATKit), else built once per ad by the
     * format's factory and kept with the ad; null when the format has none.
     */
    private fun analyzerFor(adObject: Any, adFormat: AdFormat, mediationUnitId: String?): AdAdapter? =
        directMediationAdReferences.getAd(adFormat, adObject) ?: AdSdkManager.adReferenceStore.getAd(adFormat, adObject)
        ?: AdSdkManager.createAdapter(
            MediationParams(AdSdk.CUSTOM, adObject, null, null, null, mediationUnitId), adFormat
        )?.also { directMediationAdReferences.putAd(adFormat, adObject, it) }

    /** The app's listener hears the analysis, after which the engine lets go of a native ad (AnalyzeListenerWrapper). */
    fun analyzeAd(parameters: AdAnalysisParameters, listener: AHAnalyzeListener) {
        (analyzerFor(parameters.adObject, parameters.adFormat, parameters.mediationUnitId) as? AdAnalyzer)
            ?.analyzeAd(parameters, AnalyzeListenerWrapper(listener))
    }

    /**
     * Returns the inspector's status, or DO_NOT_WAIT when there is no inspector or it cannot
     * verify. An unknown networkId maps to AdSdk.NONE, and the mediation listener is wrapped in a
     * timeout listener with no second argument.
     */
    fun verifyAd(
        adObject: Any, adFormat: AdFormat, adContent: String?, networkId: Int, mediationUnitId: String,
        adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any?>?,
        listener: AdQualityListener
    ): VerificationStatus =
        (analyzerFor(adObject, adFormat, mediationUnitId) as? AdVerifier)?.verifyAd(
            adObject, adContent, AdSdk.valueFrom(networkId) ?: AdSdk.NONE, mediationUnitId, adNetworkUnitId,
            mediationCid, adNetworkCid, extraData, AdQualityTimeoutListener(listener, null)
        ) ?: VerificationStatus.DO_NOT_WAIT

    /**
     * The non-blocking counterpart of verifyAd, with the same lookup and mapping. The listener
     * goes to verifyAdAsync unwrapped, and when there is no inspector nothing happens.
     */
    fun displayingAd(
        adObject: Any, adFormat: AdFormat, adContent: String?, networkId: Int, mediationUnitId: String?,
        adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any?>?,
        listener: AdQualityListener?
    ) {
        (analyzerFor(adObject, adFormat, mediationUnitId) as? AdVerifier)?.verifyAdAsync(
            adObject, adContent, AdSdk.valueFrom(networkId) ?: AdSdk.NONE, mediationUnitId, adNetworkUnitId,
            mediationCid, adNetworkCid, extraData, listener
        )
    }

    /**
     * Only an inspector in this registry that is a BaseAdData is told. Ads found only in the
     * engine's store are not reached.
     */
    fun onAdDisplayed(adObject: Any, adFormat: AdFormat) {
        (directMediationAdReferences.getAd(adFormat, adObject) as? BaseAdData<*>)?.onAdDisplayed(adObject)
    }

    /**
     * Reaches only inspectors in this registry that are analyzers; any other ad is ignored without
     * notice.
     */
    fun adClicked(adObject: Any, adFormat: AdFormat) {
        (directMediationAdReferences.getAd(adFormat, adObject) as? AdAnalyzer)?.onAdClicked(adObject, adFormat)
    }

    /**
     * Like adClicked, this passes the format along with the ad.
     */
    fun adClosed(adObject: Any, adFormat: AdFormat) {
        (directMediationAdReferences.getAd(adFormat, adObject) as? AdAnalyzer)?.onAdClosed(adObject, adFormat)
    }
}
