/*
 * Sets up an Amazon banner ad for monitoring. The superclass gets a feature flow controller built
 * for Amazon banners from the params' event bus, scope and mediator data. The init block loads the
 * banner config and then attaches the ad with an HTML enricher. attachAd builds the handler from
 * that config.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter2(adNetworkParams: AdNetworkParams) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.AMAZON,
            emptyList(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyDataListener()
        )
    ),
    false
) {
    private lateinit var config: BannerAdConfig

    /**
     * loadBannerConfig must come first because attachAd reads the lateinit config, which throws if
     * it is read before it is set.
     */
    init {
        loadBannerConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher())

    }

    /**
     * Each call replaces adHandler with a new AmazonBannerAdapter3 that gets the config already
     * loaded.
     */
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        adHandler = AmazonBannerAdapter3(
            mediatorExtraData,
            adNetworkParams.adRef,
            eventDispatcher,
            adNetworkParams.scope,
            config
        )
    }


    /**
     * The cast throws ClassCastException if the registered adapter object for this SDK and format
     * is not an BannerAdConfig.
     */
    fun loadBannerConfig() {
        config = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.AMAZON,
            AdFormat.BANNER
        ) as BannerAdConfig
    }

}
