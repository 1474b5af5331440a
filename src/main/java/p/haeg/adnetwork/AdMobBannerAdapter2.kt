/*
 * AdMob banner controller. The companion builds the base class's FeatureFlowController from the
 * params' event bus, scope, mediation SDK and placement. The init block then fetches the AdMob
 * banner config and starts verification on the ad reference. initAdAdapter wraps the view in an
 * AdMobAdWrapper held as adSource, which extractJson later reads for its listener config and its
 * data.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdMobBannerAdapter2(adNetworkParams: AdNetworkParams) : BaseAdController2(
    adNetworkParams,
    create(adNetworkParams), true
) {


    /**
     * Fetched again on every load, so it follows the object held by AdSdkManager2; the cast throws
     * if that object is not an AdMobBannerConfig.
     */
    private lateinit var bannerConfig: AdMobBannerConfig

    init {
        loadBannerConfig()
        processVerification(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun load() {
        super.load()
        loadBannerConfig()
    }

    fun loadBannerConfig() {
        bannerConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.ADMOB, AdFormat.BANNER) as AdMobBannerConfig
    }

    override fun initAdAdapter(view: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Without mediation data no wrapper is built, and adSource keeps its earlier value.
        if(mediatorExtraData== null) return
        try {
            // Any failure here, including the cast of params.ad, is logged as ignored and leaves
            // adSource unchanged.
            adSource = AdMobAdWrapper(view, mediatorExtraData, adNetworkParams.ready, adNetworkParams.ad as BaseAdInfo<Any>)
        } catch (ex: java.lang.Exception) {
            MibeFenLog.ignore(ex)
        }
    }

    override fun extractJson(data: Any): JSONObject? {
        this.adSource?.getAdUnitConfig()?.let{adHandler?.setAdListener(it)}
        return this.adSource?.getAdViewWrapper()?.getData() as? JSONObject?
    }

    override fun extractAd(adView: Any?, adContent: String?): Any? =
        adNetworkParams.ad?.getData()

    override fun extractAdObject(adView: Any?) = null

    companion object {
        private fun create(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.ADMOB,
                    listOf(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.getSdk(),
                    adNetworkParams.mediatorExtraData.getPlacementId(),
                    EmptyDataListener()
                )
            )
        }
    }

}
