/*
 * Loader for ad-quality native ads. When a native ad arrives, it installs the JSON extractor,
 * records an AdInstanceInfo tagged with the VIBER_EXCHANGE vendor and the ad's mediation unit id,
 * then builds the ViberExchangeAdapter4 that buildMetadata later reads.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdQualityAdapter(val params: MediationParams) :
    AbstractAdLoader<AdQualityAdNetworkProperties>(params) {

    /**
     * No ad object is exposed; this always returns null.
     */
    override fun getAdObject(): Void? = null

    override fun handleAdLoaded(nativeAd: AdQualityAdNetworkProperties) {
        responseParser = NativeAdJsonExtractor()
        loadAd(nativeAd, AdInstanceInfo(params.mediation, nativeAd, AdFormat.NATIVE, placement, nativeAd.mediationAdUnitId, null).apply { sdkVendor = AdSdk.VIBER_EXCHANGE }, "")
        // buildMetadata takes its ad unit id and SDK from the adapter set here, so it depends on
        // handleAdLoaded having run first.
        adAdapter = ViberExchangeAdapter4(
            params.mediation,
            params.adObject,
            nativeAd,
            AdQualityAdContent(nativeAd)
        )
    }

    /**
     * The ad and data arguments are not used; the metadata comes only from adAdapter.
     */
    override fun buildMetadata(
        ad: AdQualityAdNetworkProperties,
        data: JSONObject?,
    ): AdContextHolder = AdContextHolder(adAdapter.adUnitId, adAdapter.getAdSdk())
}
