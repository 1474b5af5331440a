/*
 * Controls a Vungle interstitial shown through mediation, built on BaseAdController2 with a
 * feature controller that watches VungleActivity. The Vungle interstitial config sits in a
 * companion field that all instances share. It is read when the class is first initialised and
 * read again after each load. Construction starts verification of the ad reference, and
 * initAdAdapter then wraps the ad instance in a VungleAdWrapper. When the ad activity appears and
 * the config has a dynamic poller, the activity is polled for a WebView, which is handed to the ad
 * tracker.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class VungleInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdController2(
        adNetworkParams,
        createVungleInstance(adNetworkParams),
        false
    ) {

    companion object {
        private var vungleAd: InterstitialJsonAd? = null

        private fun setVungleAd(ad: InterstitialJsonAd?) {
            vungleAd = ad
        }

        /**
         * Runs once, before the first instance is built, so the config is present for the first
         * display.
         */
        init {
            loadVungleAd()
        }

        /**
         * Called from the superclass constructor argument, so it may read only the passed params
         * and no instance state.
         */
        fun createVungleInstance(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            val sdk = AdSdk.VUNGLE
            val activityClassNames = listOf("com.vungle.ads.internal.ui.VungleActivity")
            val adFormat = AdFormat.INTERSTITIAL
            val mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val placementId = adNetworkParams.mediatorExtraData.placementId
            val emptyDataListener = EmptyDataListener()
            val params = FeaturesParams(
                eventBus, scope, sdk, activityClassNames,
                adFormat, mediationSdk, placementId, emptyDataListener
            )
            return FeatureFlowController(params)
        }

        private fun setVungleAdInstance(interstitialJsonAd: InterstitialJsonAd?) {
            setVungleAd(interstitialJsonAd)
        }

        fun loadVungleAd() {
            val adapterObject = AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.VUNGLE,
                AdFormat.INTERSTITIAL
            )
            // A missing config or one of another type stores null, which turns off the WebView
            // poller in onAdActivityDisplayed.
            setVungleAdInstance(adapterObject as? InterstitialJsonAd)
        }
    }

    init {
        processVerification(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun load() {
        super.load()
        // Reloads after the superclass load, so a config change is seen by later displays.
        loadVungleAd()
    }

    override fun initAdAdapter(adInstance: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Both values are needed to build the wrapper; when either is missing, adSource stays
        // unchanged.
        if (adInstance == null || mediatorExtraData == null) return
        // Requires the params' ad to be VungleAdData, or the cast throws.
        adSource = VungleAdWrapper(
            adInstance,
            displayActivityClassNames,
            mediatorExtraData,
            AdFormat.INTERSTITIAL,
            adNetworkParams.ad as VungleAdData,
            eventDispatcher
        )
    }

    override fun setAdObject(adObject: Any?) {
        attachAdObject(adObject)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // The poll starts at initialDelayMS, its interval grows by delayMultiplier and it stops at
        // timeoutMS; each WebView found in the activity goes to the tracker.
        vungleAd?.dynamicPollerConfig?.let { configData ->
            AdPoller.create(
                PollerConfig(
                    configData.initialDelayMS,
                    configData.timeoutMS,
                    configData.delayMultiplier,
                    adNetworkParams.scope,
                    "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                    "VungleInterstitialJsonAdNetwork",
                ),
                { WebUtils.findWebView(activity) }) {
                adTracker.setWebView(it)
            }
        }
    }

    /**
     * The ad object is passed through unchanged; no nested ad object is extracted.
     */
    override fun extractAd(adObject: Any?, jsonObject: String?): Any? = adObject

    override fun extractAdObject(adObject: Any?): Any? = null

    /**
     * JSON comes from the params' ad data and is null unless that data is a JSONObject.
     */
    override fun extractJson(adObject: Any): JSONObject? =
        adNetworkParams.ad?.getData() as? JSONObject
}
