/*
 * A process-wide entry point. initialize records the app context, sets the api key, stores and
 * applies the configuration, then starts AdSdkManager. The remaining calls delegate to
 * AdSdkManager to register, look up and remove ads. setAd hands back the adapter that AdSdkManager
 * builds for an ad, and the state queries read the AdResult that AdSdkManager keeps for an
 * instance. @JvmStatic lets Java callers write MibeFen.method directly.
 */
package com.mibefen.sdk.engine

import android.content.Context
import android.os.SystemClock
import com.mibefen.sdk.adapter.AdQualityAdapterManager
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.PublisherConfigStore
import com.mibefen.sdk.configuration.dashboard.ui.DashboardActivity
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.MediationParams
import p.haeg.adnetwork.AppContext

/**
 * The engine's entry: the app initializes it once with its api key; the engine then fetches its
 * config and blocklist and inspects the ads that it is handed.
 */
object MibeFen {
    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    @JvmOverloads
    fun initialize(
        context: Context,
        configuration: AHSdkConfiguration,
        listener: OnMibeFenInitializationCompleteListener? = null
    ) {
        // The application context is kept in place of the given one when there is one, so a passed
        // activity is not held here; a later initialize overwrites it.
        appContext = context.applicationContext ?: context
        AppContext.setApiKey(configuration.apiKey)
        // Storing before AdSdkManager starts means PublisherConfigStore.loadConfiguration already
        // returns this configuration during initialization.
        PublisherConfigStore.saveConfiguration(configuration)
        AdSdkManager.applyPublisherConfig(configuration)
        // The start time comes from elapsedRealtime, a monotonic clock that wall-clock changes do
        // not move.
        AdSdkManager.initialize(SystemClock.elapsedRealtime(), listener)
    }

    /**
     * True exactly when AdSdkManager.isInitNotSucceeded is false.
     */
    @JvmStatic
    fun isInitialized(): Boolean = !AdSdkManager.isInitNotSucceeded

    @JvmStatic
    fun getContext(): Context? = appContext

    @JvmStatic
    fun getInterstitialState(instance: Any?): AdStateResult =
        AdSdkManager.getAdResult(instance, AdFormat.INTERSTITIAL).adStateResult

    @JvmStatic
    fun getRewardedState(instance: Any?): AdStateResult =
        AdSdkManager.getAdResult(instance, AdFormat.REWARDED).adStateResult

    /**
     * Hands the engine an ad of [adFormat] that the app gets from [adSdk] (a network or a
     * mediation): the ad object, or for banners its view or wrapper, with the network's own
     * listener, which the engine passes every event on to. The engine keeps the ad (weakly: the
     * app holds it) with its inspector until [removeAd] or its next config pass, and tells
     * [ahListener] of each ad it blocks. Returns what the app
     * gives the network in place of [adListener] (the inspector's listener), or null when the
     * engine can't take the ad.
     */
    @JvmStatic
    @JvmOverloads
    fun setAd(
        ad: Any,
        adSdk: AdSdk,
        adFormat: AdFormat,
        adListener: Any? = null,
        ahListener: AHListener? = null,
        adUnitId: String? = null,
        inAppBidding: InAppBidding? = null
    ): Any? {
        // When createAdapter returns null, setAd returns null before storing anything, and the app
        // has no replacement listener to hand the network.
        val adapter = AdSdkManager.createAdapter(
            MediationParams(adSdk, ad, inAppBidding, adListener, ahListener, adUnitId), adFormat
        ) ?: return null
        // The ad is stored only once an adapter exists, and the app gets back the adapter's
        // adObject, not its own ad.
        AdSdkManager.adReferenceStore.putAd(adFormat, ad, adapter)
        return adapter.adObject
    }

    /** Lets go of an ad handed to the engine once the app is done with it. */
    @JvmStatic
    fun removeAd(ad: Any?, adFormat: AdFormat) = AdSdkManager.removeAd(ad, adFormat)

    /**
     * The manager that takes the ads of an app's own mediation (through CustomMediationAdapter).
     */
    @JvmStatic
    fun useAsDirectMediation(): AdQualityAdapterManager? = AdSdkManager.mediationManager

    /**
     * Opens the integration dashboard, which shows the engine's state for the app's mediation.
     */
    @JvmStatic
    fun openDashboard(context: Context, mediation: AdSdk) = DashboardActivity.start(context, mediation)
}
