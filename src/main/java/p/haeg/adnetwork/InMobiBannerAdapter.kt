/*
 * Banner controller for AdSdk.INMOBI, built on BaseAdController2. The companion builds its
 * FeatureFlowController from the same AdNetworkParams, with no display activity names and an
 * EmptyDataListener as the muter. Construction loads the registered banner config first and then
 * starts verification with the ad reference and mediator data. After a load, initAdAdapter wraps
 * the ad in adSource, while extractJson and extractAd read their data from adNetworkParams.ad.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class InMobiBannerAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdController2(
    adNetworkParams,
    create(adNetworkParams),
    true
) {
    companion object {
        /**
         * Runs while the superclass arguments are evaluated, so it can use only the params passed
         * in and no instance state.
         */
        fun create(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.INMOBI,
                    displayActivityClassNameList = listOf(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = EmptyDataListener()
                )
            )
        }
    }

    private lateinit var bannerConfig: AdMobBannerAd

    init {
        loadBannerConfig()
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    private fun loadBannerConfig() {
        // The cast throws if the registered adapter object for this SDK and format is not an
        // AdMobBannerAd.
        bannerConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.INMOBI, AdFormat.BANNER
            ) as AdMobBannerAd
    }

    /**
     * When both the source and its ad unit config exist, the handler's listener is set to that
     * config; the ad data is returned only if it is a JSONObject, otherwise null.
     */
    override fun extractJson(data: Any): JSONObject? {
        adSource?.also { source ->
            source.adUnitConfig?.also { config ->
                adHandler?.setAdListener(config)
            }
        }
        return (adNetworkParams.ad?.getData() as? JSONObject)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // webViewMode is switched on when the params are ready or the source holds JSON data;
        // nothing here switches it back off.
        if (adNetworkParams.ready || (adSource as? DefaultAdData)?.getDataType() == AdDataType.JSON) {
            webViewMode = true
        }
        super.onAdLoaded(adNetworkView)
    }

    override fun initAdAdapter(adNetworkView: Any?, adInfo: AdInstanceInfo?) {
        // Without instance info no wrapper is built and adSource keeps its current value; the
        // wrapper is built inside runSafely.
        if (adInfo == null) return
        runSafely {
            adSource = InMobiAdWrapper(
                adNetworkView, adInfo,
                adNetworkParams.ad as? BaseAdInfo<Any>
            )
        }
    }

    override fun extractAd(adNetworkView: Any?, adContent: String?): Any? {
        return adNetworkParams.ad?.getData()
    }

    override fun extractAdObject(adNetworkView: Any?): Any? {
        return null
    }
}
