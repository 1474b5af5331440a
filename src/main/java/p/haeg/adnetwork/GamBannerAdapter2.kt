/*
 * Adapts GAM banner ads on top of BaseAdController2, using a FeatureFlowController from the
 * companion with no display activities and an EmptyDataListener as player muter. The init block
 * calls processVerification with the ad reference and mediator data. load then fetches the GAM
 * banner config from AdSdkManager2. initAdAdapter puts the view, that config and the params' ad
 * into a BannerAdWrapper4 stored as adSource. extractJson later reads adSource for its ad unit
 * config and its data.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class GamBannerAdapter2(
    adParams: AdNetworkParams
) : BaseAdController2(adParams,
    createBannerController(adParams), true
) {
    private var gamBannerConfig: GamBannerConfig? = null

    init {
        processVerification(adParams.adRef, adParams.mediatorExtraData, null)
    }

    /**
     * super.load runs before the banner config is fetched.
     */
    override fun load() {
        super.load()
        loadGamBannerConfig()
    }

    override fun initAdAdapter(
        adView: Any?,
        mediatorExtraData: AdInstanceInfo?
    ) {
        // Without mediator data, adSource is left unchanged. A failure while building the wrapper
        // goes to MibeFenLog.ignore and also leaves it unchanged.
        if (mediatorExtraData != null) {
            try {
                adSource = BannerAdWrapper4(
                    adView,
                    mediatorExtraData,
                    gamBannerConfig,
                    adNetworkParams.ad as BaseAdInfo<Any>,
                    adNetworkParams.ready
                )
            } catch (e: Exception) {
                MibeFenLog.ignore(e)
            }
        }
    }

    override fun extractJson(adData: Any): JSONObject? {
        // As a side effect, registers the ad unit config as listener on adHandler before reading.
        // The result is null when the wrapper's data is not a JSONObject.
        adSource?.adUnitConfig?.let {
            adHandler?.setAdListener(it)
        }
        val adData = adSource?.adViewWrapper?.getData()
        return adData as? JSONObject
    }

    /**
     * Both arguments are unused; the result comes from the params' ad.
     */
    override fun extractAd(adView: Any?, adText: String?): Any? {
        return adNetworkParams.ad?.getData()
    }

    override fun extractAdObject(adObject: Any?): Nothing? {
        return null
    }

    /**
     * The safe cast leaves the field null when the entry is missing or of another type.
     */
    private fun loadGamBannerConfig() {
        gamBannerConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.GAM, AdFormat.BANNER) as? GamBannerConfig
    }

    companion object {
        fun createBannerController(adParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adParams.eventBus,
                    coroutineScope = adParams.scope,
                    adSdk = AdSdk.GAM,
                    displayActivityClassNameList = listOf(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adParams.mediatorExtraData.placementId,
                    playerMuter = EmptyDataListener()
                )
            )
        }


    }
}
