/*
 * Adapts Bigo native ads. createLoader pairs a BigoNativeAdMapper with a BigoAdWrapper controller.
 * The ad object depends on the mediator: MAX sends bidding data and then runs a reflection search,
 * AdMob and GAM run only the search, and other mediators pass adRef through unchanged. Every
 * search returns null when Bigo's NativeAd class can't be loaded.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.NativeAd

internal class BigoNativeAdapter (
    val adNetworkParams: AdNetworkParams
) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createLoader(): AdPair {
        val adController = BigoAdWrapper(
            ad = getAdObject(),
            null,
            adFormat = AdFormat.NATIVE,
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            extractor = BigoNativeAdAdapter(),
            eventBus = adNetworkParams.eventBus,
        )
        return AdPair(
            BigoNativeAdMapper(),
            adController
        )
    }

    /**
     * For example, under MAX the bidding data is sent first, while under a mediator not listed
     * here adRef itself is the ad object.
     */
    override fun createAdObject(): Any? = when (adNetworkParams.mediatorExtraData.sdk) {
        AdSdk.MAX -> prepareBigoNativeAd()
        AdSdk.ADMOB,
        AdSdk.GAM -> loadBigoNativeAd()
        else -> adNetworkParams.adRef
    }

    override fun createAdapter(): Nothing? = null

    /**
     * Searches adRef for a NativeAd instance, using the cached search keyed by BIGO_NATIVE_OBJECT.
     */
    private fun loadBigoNativeAd(): Any? {
        return if (AdUtils.isClassLoadable("sg.bigo.ads.api.NativeAd")) {
            val config = AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.BIGO_ADS,
                AdFormat.NATIVE
            ) as NativeLandingPagesConfig
            ReflectionSearch.findInstanceCached(AdObjectType.BIGO_NATIVE_OBJECT, NativeAd::class.java,
            adNetworkParams.adRef, config.obj.md)
        } else {
            null
        }
    }

    /**
     * The bidding data is sent before the search, on every call.
     */
    private fun prepareBigoNativeAd(): Any? {
        BigoHelper.sendBiddingData(adNetworkParams)
        return loadBigoNativeAd()
    }
}
