/*
 * Controller for Vungle rewarded ads. It builds a FeatureFlowController that lists Vungle's
 * display activity and runs verification on the ad reference at construction. When the display
 * activity appears, it polls that activity for a WebView and hands it to the ad tracker. A
 * companion keeps the latest AdNetworkConfig4 from AdSdkManager2, fetched when the companion
 * initialises and again on every load; its dynamic poller settings drive the polling.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class VungleRewardedAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdController2(adNetworkParams, createAdController(adNetworkParams), false) {

    companion object VungleCompanion {

        /**
         * Shared by every instance. It is null when the manager returns no config or one of
         * another type.
         */
        private var rewardedAd: AdNetworkConfig4? = null

        /**
         * Runs once, when the companion is first used; createAdController is called while the
         * superclass constructor arguments are built, so that happens during the first
         * construction.
         */
        init {
            loadRewardedAd()
        }

        fun loadRewardedAd() {
            val config = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.VUNGLE, AdFormat.REWARDED)
            // The safe cast leaves rewardedAd null instead of throwing when the adapter object has
            // another type.
            storeAd(config as? AdNetworkConfig4)
        }

        fun storeAd(w: AdNetworkConfig4?) {
            rewardedAd = w
        }

        /**
         * Builds the flow controller from the params' event bus, scope, mediator SDK and placement
         * id, with an empty data listener as the player muter.
         */
        fun createAdController(
            adNetworkParams: AdNetworkParams,
        ) = FeatureFlowController(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.VUNGLE,
                displayActivityClassNameList = listOf("com.vungle.ads.internal.ui.VungleActivity"),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = EmptyDataListener(),
            )
        )
    }

    init {
        processVerification(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Without a poller config no polling starts.
        rewardedAd?.dynamicPollerConfig?.let {
            // The poller takes its initial delay, timeout and multiplier from the config, runs in
            // the ad's scope and is given the two fixed strings. The first lambda searches the
            // activity for a WebView, and the second passes the found view to adTracker.
            AdPoller.create(
                PollerConfig(
                    it.initialDelayMS,
                    it.timeoutMS,
                    it.delayMultiplier,
                    adNetworkParams.scope,
                    "VungleRewardedJsonAdNetwork_dmp_pref_key",
                    "VungleRewardedJsonAdNetwork",
                ),
                {
                    WebUtils.findWebView(activity)
                },
                {
                    adTracker.setWebView(it)
                }
            )
        }
    }

    override fun setAdObject(ad: Any?) = attachAdObject(ad)

    override fun initAdAdapter(adNetworkView: Any?, params: AdInstanceInfo?) {
        val displayActivityClassNames = this.displayActivityClassNames
        // adSource stays unchanged when either the view or the instance info is missing. The cast
        // of adNetworkParams.ad throws if it is not a BaseAdInfo.
        if (adNetworkView != null && params != null) {
            adSource = VungleAdWrapper(
                adNetworkView,
                displayActivityClassNames,
                params,
                AdFormat.REWARDED,
                adNetworkParams.ad as BaseAdInfo<Any>,
                eventDispatcher,
            )
        }
    }

    override fun extractAd(adObject: Any?, data: String?): Any? = adObject

    override fun load() {
        super.load()
        // Refetches the shared config after each load, so later displays use current poller
        // settings.
        loadRewardedAd()
    }

    /**
     * The data argument is ignored. The JSON comes from the ad info, and any result that is not a
     * JSONObject gives null.
     */
    override fun extractJson(data: Any): JSONObject? = kotlin.run {
        val encodedData = adNetworkParams.ad?.getData()
        if (encodedData is JSONObject) {
            return@run encodedData
        } else return@run null
    }

    /**
     * Unlike extractAd, which passes the object through unchanged, this always yields null.
     */
    override fun extractAdObject(adObject: Any?): Any? = null
}
