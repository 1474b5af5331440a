package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class InMobiBannerAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdController2(
    adNetworkParams = adNetworkParams,
    featureFlowController = create(adNetworkParams),
    isFallbackController = true
) {
    companion object {
        fun create(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.INMOBI,
                    excludedMediationAdapters = listOf(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    adOptions = AdOptions()
                )
            )
        }
    }

    /**
     * Set in init before verification runs, so later callbacks can rely on it.
     */
    private lateinit var bannerConfig: InMobiBannerConfig

    init {
        loadBannerConfig()
        // Verification starts from the constructor, after the config is loaded and before any load
        // callback.
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    private fun loadBannerConfig() {
        // The cast throws if the registered adapter object for this SDK and format is not an
        // InMobiBannerConfig.
        bannerConfig =
            AdSdkManager2.getDefaultInstance().getAdapterObject(
                adSdk = AdSdk.INMOBI, adFormat = AdFormat.BANNER
            ) as InMobiBannerConfig
    }

    /**
     * The data argument is ignored; the JSON comes from the wrapped ad source, and is null when
     * there is none or it is not a JSONObject.
     */
    override fun extractJson(data: Any): JSONObject? {
        adSource?.also { source ->
            source.getNativeFormat()?.also { config ->
                adHandler?.onUserConsumed(config)
            }
        }
        return (adSource?.getDataExtractor()?.getData() as? JSONObject)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // Either the mediation data or the source's data type can switch on web view mode, and it
        // is set before the base class handles the load.
        if (getMediationData().isJsonAd() || adSource?.getAdDataType() == AdDataType.JSON) {
            webViewMode = true
        }
        super.onAdLoaded(adNetworkView)
    }

    override fun initAdAdapter(adNetworkView: Any?, adInfo: AdInstanceInfo?) {
        // Without instance info no ad source is created, so adSource stays as it was.
        if (adInfo == null) return
        runSafely {
            adSource = InMobiAdWrapper(
                adNetworkView = adNetworkView, adInstanceInfo = adInfo,
                adExtractor = getMediationData().getAdExtractor() as? BaseAdInfo
            )
        }
    }

    override fun extractAdData(adNetworkView: Any?, adContent: String?): Any? {
        return getMediationData().getAdExtractor()?.getData()
    }

    override fun extractAdView(adNetworkView: Any?): Void? {
        return null
    }
}
