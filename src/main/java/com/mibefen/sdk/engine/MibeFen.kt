package com.mibefen.sdk.engine

import android.content.Context
import android.os.SystemClock
import com.mibefen.sdk.adapter.AdQualityAdapterManager
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.PublisherConfigStore
import com.mibefen.sdk.configuration.dashboard.ui.DashboardActivity
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import p.haeg.adnetwork.AdSdkManager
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
        appContext = context.applicationContext ?: context
        AppContext.setApiKey(configuration.apiKey)
        PublisherConfigStore.saveConfiguration(configuration)
        AdSdkManager.applyPublisherConfig(configuration)
        AdSdkManager.initialize(SystemClock.elapsedRealtime(), listener)
    }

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
