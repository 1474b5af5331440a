/*
 * Supplies a loader pair for native ads and no adapter: a BidMachine native extractor plus a
 * wrapper around adRef. For ADMOB, GAM and MAX, the ad object is looked up by BidMachineAdHelper
 * from adRef; other mediators get adRef itself.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class NativeAdNetwork(
    val adNetworkParams: AdNetworkParams,
) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createLoader(): AdPair? {
        val extractor = BidMachineNativeExtractor()
        // A null adRef makes createLoader return null before the wrapper is built.
        val wrapper = MediatedAdWrapper2(
            adNetworkParams.adRef ?: return null,
            null,
            AdFormat.NATIVE,
            adNetworkParams.mediatorExtraData,
            BidMachineNativeAdInfo(),
            adNetworkParams.eventBus,
        )
        return AdPair(extractor, wrapper)
    }

    override fun createAdapter(): Nothing? = null

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.ADMOB,
            AdSdk.GAM -> BidMachineAdHelper.getBidMachineAd(AdFormat.NATIVE, adNetworkParams.adRef)

            AdSdk.MAX -> BidMachineAdHelper.getBidMachineAd(AdFormat.NATIVE, adNetworkParams.adRef)

            else -> adNetworkParams.adRef
        }
    }

}
