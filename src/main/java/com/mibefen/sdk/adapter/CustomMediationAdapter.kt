package com.mibefen.sdk.adapter

import android.content.Context
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters

/**
 * This interface defines the core functionality for custom mediation adapters,
 * providing methods for ad verification, display tracking, and interaction handling.
 */
interface CustomMediationAdapter {

    /**
     * This method returns the current version of the adapter.
     *
     * @return A string representing the adapter version
     */
    fun getAdapterVersion(): String

    /**
     * This method initializes the MibeFen SDK with the provided configuration
     * and optional initialization listener. It delegates to the internal adapter manager,
     * if one is available.
     *
     * @param context The context required for SDK initialization
     * @param mibeFenConfiguration The configuration object containing all necessary SDK parameters
     * @param listener Optional listener to receive callbacks about initialization completion
     */
    fun initializeSDK(
        context: Context,
        mibeFenConfiguration: AHSdkConfiguration,
        listener: OnMibeFenInitializationCompleteListener? = null
    ) {
        // Without an adapter manager this call is silently dropped: the SDK is not initialized and
        // the listener is never invoked, so callers must not rely on the callback arriving.
        getAdapterManager()?.initializeSDK(context, mibeFenConfiguration, listener)
    }

    /**
     * This method checks if the MibeFen SDK has been successfully initialized.
     *
     * @return true if the SDK is initialized, false otherwise
     */
    fun isMibeFenReady(): Boolean {
        // This checks MibeFen directly rather than the adapter manager, so it can report true
        // even when the delegating methods below have no manager and do nothing.
        return MibeFen.isInitialized()
    }

    /**
     * This method verifies if an ad should be displayed based on MibeFen's quality assessment.
     *
     * Note: This API is deprecated. Please use `analyzeAd()`.
     *
     * @param adObject The ad object to be verified
     * @param adFormat The format of the ad being verified
     * @param adContent The content of the ad (optional)
     * @param networkId The ID of the network that has served the ad
     * @param mediationUnitId Mediation provided unique identifier for the mediation unit (optional)
     * @param adNetworkUnitId Ad network provided unique identifier for the mediation unit (optional)
     * @param mediationCid Mediation provided unique identifier for the mediation ad object (optional)
     * @param adNetworkCid Ad network provided unique identifier for the mediation ad object (optional)
     * @param extraData Additional data associated with the ad (optional)
     * @param mediationCallback Callback to receive quality assessment results
     * @return The verification status, or DO_NOT_WAIT when no adapter manager is available
     */
    @Deprecated(
        message = "Replaced by `analyzeAd(AdAnalysisParameters, AHAnalyzeListener)`. The new method provides " +
                "a cleaner API by bundling parameters into the `AdAnalysisParameters` object and uses a " +
                "dedicated listener for asynchronous results.",
        level = DeprecationLevel.WARNING
        )
    /**
     * Callers still on this method should treat a DO_NOT_WAIT result as "show now" and must not
     * wait for mediationCallback, which may never fire when no manager is present.
     */
    fun verifyAd(
        adObject: Any,
        adFormat: AdFormat,
        adContent: String? = null,
        networkId: Int,
        mediationUnitId: String? = null,
        adNetworkUnitId: String? = null,
        mediationCid: String? = null,
        adNetworkCid: String? = null,
        extraData: Map<String, Any?>? = null,
        mediationCallback: AdQualityListener
    ): VerificationStatus {
        // A null mediationUnitId is passed on as an empty string, while onDisplayAd passes it
        // through as null. Callers without a manager get DO_NOT_WAIT, so the ad is shown without
        // waiting for a verdict.
        return getAdapterManager()?.verifyAd(
            adObject,
            adFormat,
            adContent,
            networkId,
            mediationUnitId ?: "",
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            mediationCallback
        ) ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * This method checks if it's safe to display a specific type of ad.
     * Only interstitial and rewarded formats are checked; any other format yields UNKNOWN.
     *
     * Note: This API is deprecated. Please use `analyzeAd()`.
     *
     * @param adFormat The format of the ad to be displayed (optional)
     * @param instance The ad instance to check
     * @return The current state of the ad indicating if display is safe
     */
    @Deprecated(
        message = "Synchronous state checking is deprecated. Please use `analyzeAd(AdAnalysisParameters, " +
                "AHAnalyzeListener)` where the ad's status will be determined asynchronously.",
        level = DeprecationLevel.WARNING)
    /**
     * This reads state straight from MibeFen and does not go through the adapter manager, so it
     * answers even when no manager is available. A null format, like banners or any other format,
     * falls to UNKNOWN.
     */
    fun getAdState(adFormat: AdFormat? = null, instance: Any): AdStateResult = when (adFormat) {
        AdFormat.INTERSTITIAL -> MibeFen.getInterstitialState(instance)
        AdFormat.REWARDED -> MibeFen.getRewardedState(instance)
        else -> AdStateResult.UNKNOWN
    }

    /**
     * This method removes an ad from MibeFen's tracking system.
     *
     * @param adObject The ad object to be removed from tracking
     * @param adFormat The format of the ad being removed
     */
    fun removeAd(adObject: Any, adFormat: AdFormat) {
        // Argument order is swapped here: the manager takes the format first, then the ad object.
        getAdapterManager()?.removeAd(adFormat, adObject)
    }

    /**
     * This method notifies MibeFen that an ad has been displayed to the user.
     * This delegates to the internal displayingAd implementation.
     *
     * @param adObject The ad object that was displayed
     * @param adFormat The format of the displayed ad
     * @param adContent The content of the ad being displayed
     * @param networkId The ID of the ad network serving the ad
     * @param mediationUnitId Unique identifier for the mediation unit
     * @param adNetworkUnitId Ad network provided unique identifier for the mediation unit (optional)
     * @param mediationCid Unique identifier for the mediation ad object
     * @param adNetworkCid Ad network provided unique identifier for the mediation ad object (optional)
     * @param extraData Additional data associated with the ad
     * @param mediationCallback Optional callback for display-related updates
     */
    @Deprecated(
        message = "Replaced by the more streamlined `onAdDisplayed(Any, AdFormat)`, which only requires " +
                "the essential ad object and format.",
        replaceWith = ReplaceWith("onAdDisplayed(adObject, adFormat)"),
        level = DeprecationLevel.WARNING
        )
    fun onDisplayAd(
        adObject: Any,
        adFormat: AdFormat,
        adContent: String? = null,
        networkId: Int,
        mediationUnitId: String? = null,
        adNetworkUnitId: String? = null,
        mediationCid: String? = null,
        adNetworkCid: String? = null,
        extraData: Map<String, Any?>?  = null,
        mediationCallback: AdQualityListener? = null
    ) {
        // Forwards to displayingAd with every argument unchanged, including null identifiers; the
        // shorter onAdDisplayed carries only the object and format.
        getAdapterManager()?.displayingAd(
            adObject,
            adFormat,
            adContent,
            networkId,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            mediationCallback
        )
    }

    /**
     * This method notifies MibeFen that an ad has been displayed to the user.
     *
     * @param adObject The ad object being displayed
     * @param adFormat The format of the displayed ad
     */
    fun onAdDisplayed(adObject: Any, adFormat: AdFormat) {
        // The same adObject instance passed to analyzeAd or verifyAd should be used here, since
        // the manager receives only the object and format to relate this display to that ad.
        getAdapterManager()?.onAdDisplayed(adObject, adFormat)
    }

    /**
     * This method informs MibeFen that an ad has been clicked by the user.
     * This delegates to the internal adClicked implementation.
     */
    fun onAdClicked(adObject: Any, adFormat: AdFormat) {
        // Pass the same adObject instance that was displayed, since only the object and format are
        // forwarded.
        getAdapterManager()?.adClicked(adObject, adFormat)
    }

    /**
     * This method informs MibeFen that an ad has been closed.
     * This delegates to the internal adClosed implementation.
     */
    fun onAdClosed(adObject: Any, adFormat: AdFormat) {
        // Pass the same adObject instance that was displayed, since only the object and format are
        // forwarded.
        getAdapterManager()?.adClosed(adObject, adFormat)
    }

    /**
     * This method sets the listener that receives adapter mismatch information.
     *
     * @param completion Listener to receive the mismatch information
     */
    fun setAdapterMismatchInfoListener(completion: AdapterMismatchListener) {
        // If no manager exists when this is called, the listener is not registered and is not
        // stored for later.
        getAdapterManager()?.setAdapterMismatchInfoListener(completion)
    }

    /**
     * This method initiates an analysis of an ad's quality.
     * Results are reported asynchronously through the provided listener.
     *
     * @param parameters Parameters required for ad analysis
     * @param analyzeListener Listener to receive analysis results
     */
    fun analyzeAd(parameters: AdAnalysisParameters, analyzeListener: AHAnalyzeListener) {
        // With no manager the listener is never called, so a caller waiting on the result should
        // not block indefinitely on it.
        getAdapterManager()?.analyzeAd(parameters, analyzeListener)
    }

    /**
     * This private method serves as an access point to the internal adapter manager.
     *
     * It retrieves the adapter manager from the MibeFen framework through
     * the useAsDirectMediation method.
     *
     * @return The AdQualityAdapterManager instance, or null if not available
     */
    private fun getAdapterManager(): AdQualityAdapterManager? {
        // Looked up again on every call rather than cached, so each delegating method sees
        // whatever manager MibeFen currently returns; when it returns null, every method here
        // does nothing.
        return MibeFen.useAsDirectMediation()
    }
}
