/*
 * Tracks a Bigo rewarded ad. It builds its feature and player-tracking setup from the network
 * params and keeps the Bigo rewarded config taken from AdSdkManager2. Once both the view and the
 * mediator info exist, it wraps the ad in a BigoAdWrapper. On load, on show and when the ad
 * activity is displayed, it starts web-view extraction tagged with that callback's name. The
 * config is read at construction and again on every load, and the extraction depth comes from it.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class BigoRewardedAdapter2(adNetworkParams: AdNetworkParams) :
    AdBase(
        adNetworkParams,
        buildAdapterConfig(adNetworkParams),
        false
    ) {

    /**
     * This is null until loadBigoConfig runs. While it is null, attachAd leaves adHandler unset
     * and dispatchAdEvent uses its default depth.
     */
    var bigoConfig: BigoRewardedConfig? = null

    init {
        // The config is filled before the attach call below, so it is present for any attachAd
        // that call triggers.
        loadBigoConfig()
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun attachAd(adNetworkView: Any?, mediatorExtraData: AdInstanceInfo?) {
        if (adNetworkView != null && mediatorExtraData != null) {
            val enhancer = adNetworkParams.ad
            // Despite the name this is the same enhancer instance, only narrowed to
            // BaseAdInfo; any other type leaves adHandler unset.
            val clonedEnhancer =
                enhancer as? BaseAdInfo<Any>
            // Both the narrowed enhancer and the config must be present. If either is missing,
            // adHandler is left as it was.
            if (clonedEnhancer != null && bigoConfig != null) {
                adHandler = BigoAdWrapper(
                    adNetworkView,
                    features?.featuresParams?.displayActivityClassNameList,
                    AdFormat.REWARDED,
                    mediatorExtraData,
                    clonedEnhancer,
                    eventDispatcher
                )
            }
        }
    }

    override fun onAdActivityDisplayed(adActivity: Activity) {
        super.onAdActivityDisplayed(adActivity)
        // The activity is published as player data before extraction for this callback starts.
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, adActivity)
        dispatchAdEvent(adActivity, "onAdActivityDisplayed")
    }

    override fun load() {
        super.load()
        // The config is fetched again after the base load, so later dispatches pick up a refreshed
        // registry entry.
        loadBigoConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        dispatchAdEvent(adNetworkView, "onAdLoaded")
    }

    fun loadBigoConfig() {
        // The result is cast with `as`, so it must be a BigoRewardedConfig. A null or other-typed
        // entry throws here instead of leaving bigoConfig null.
        bigoConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(
                AdSdk.BIGO_ADS,
                AdFormat.REWARDED
            ) as BigoRewardedConfig
    }

    override fun onAdShown(adNetworkView: Any) {
        super.onAdShown(adNetworkView)
        dispatchAdEvent(adNetworkView, "onAdDisplayed")
    }

    fun dispatchAdEvent(
        view: Any?,
        funcName: String
    ) {
        // A null view starts no extraction.
        view ?: return
        // params is the controller's adParams with its data type set to MRAID in place, or null
        // when there is no controller. The empty result callback discards the outcome.
        eventTracker.start(
            WebViewExtractorParams(
                coroutineScope = adNetworkParams.scope,
                from = view,
                reflectionId = AdObjectType.BIGO_REWARDED_WV,
                md = bigoConfig?.wv?.md ?: 7,
                jsWrapperFlow = adState,
                adNetworkClass = BigoRewardedAdapter2::class.java,
                functionName = funcName,
                params = adController?.adParams?.apply {
                    adDataType(AdDataType.MRAID)
                },
                resultCallback = {}
            )
        )
    }

    companion object {
        fun getDisplayActivityNames() =
            listOf(
                "sg.bigo.ads.api.AdActivity",
                "sg.bigo.ads.api.CompanionAdActivity",
            )

        /**
         * This lives in the companion because it is evaluated as a superclass constructor
         * argument, before the instance exists. The display activity list and the player tracker
         * come from the same companion.
         */
        private fun buildAdapterConfig(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.BIGO_ADS,
                    displayActivityClassNameList = getDisplayActivityNames(),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = buildPlayerParams(adNetworkParams)
                )
            )
        }

        /**
         * The tracker extracts on Dispatchers.Default and calls back on Main. Its stats preference
         * key is the reflection id's enum name.
         */
        fun buildPlayerParams(adNetworkParams: AdNetworkParams) =
            MediaViewVideoTracker(
                PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.BIGO_REWARDED_MEDIA,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = AdObjectType.BIGO_REWARDED_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
    }
}
