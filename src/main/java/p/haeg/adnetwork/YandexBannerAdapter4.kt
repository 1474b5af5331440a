/*
 * Banner controller for AdSdk.YANDEX. The companion supplies a feature controller with no display
 * activities and an EmptyDataListener muter, and init loads the optional BannerAdConfig2 before
 * processVerification runs. Ad data comes from adNetworkParams.ad, JSON comes from the
 * YandexAdAdapter's extractor, and no separate ad object is extracted.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class YandexBannerAdapter4(
    adNetworkParams: AdNetworkParams
) : BaseAdController2(
    adNetworkParams,
    buildBannerParams(adNetworkParams = adNetworkParams),
    true
) {

    private var yandexConfig: BannerAdConfig2? = null

    init {
        // Loaded before processVerification so the config is already set when verification starts.
        loadYandexConfig()
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // adSource is assigned only when both values are present and the data provider is a
        // BaseAdInfo; otherwise it keeps its previous value.
        if (adView != null && mediatorExtraData != null) {
            val data = adNetworkParams.ad

            if (data is BaseAdInfo<*>) {
                adSource = YandexAdAdapter(
                    adView, null, AdFormat.BANNER, mediatorExtraData, data as BaseAdInfo<Any>,
                    eventDispatcher
                )
            }
        }
    }

    override fun extractJson(data: Any): JSONObject? {
        // Returns null unless adSource is a YandexAdAdapter whose extractor yields a JSONObject;
        // the result depends only on adSource.
        return (adSource as? YandexAdAdapter)?.getExtractor()?.getData()?.let {
            return@let it as? JSONObject
        }
    }

    private fun loadYandexConfig() {
        // Safe cast, so a missing or differently typed object leaves yandexConfig null.
        yandexConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.YANDEX, AdFormat.BANNER) as? BannerAdConfig2
    }

    override fun load() {
        super.load()
        loadYandexConfig()
    }

    override fun extractAd(adView: Any?, adUnit: String?): Any? {
        // Returns whatever adNetworkParams.ad holds, or null, whatever adView and adUnit are.
        return adNetworkParams.ad?.getData()
    }

    override fun extractAdObject(ad: Any?): Any? {
        return null
    }

    companion object {
        /**
         * Lives in the companion so it can be built in the superclass constructor arguments.
         */
        fun buildBannerParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                featuresParams = FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = emptyList(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    adUnitId = adNetworkParams.mediatorExtraData.getPlacementId(),
                    playerMuter = EmptyDataListener()
                )
            )
        }
    }
}
