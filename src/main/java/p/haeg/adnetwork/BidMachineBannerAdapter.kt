/*
 * Builds BidMachine banner pieces from the given params. When AdMob, GAM or MAX mediates, the ad
 * object is taken from params.adRef through BidMachineAdHelper; for any other mediator, adRef
 * itself is used. No loader is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class BidMachineBannerAdapter(
    private val params: AdNetworkParams
) :
    BaseAdapter() {
    override fun getParams() = params

    override fun createAdObject(): Any? {
        val adSdk = params.mediatorExtraData.sdk
        return when (adSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
                BidMachineAdHelper.getBidMachineAd(AdFormat.BANNER, params.adRef)
            }

            else -> {
                params.adRef
            }
        }
    }

    override fun createAdapter(): BidMachineBannerNetwork {
        return BidMachineBannerNetwork(params)
    }

    override fun createLoader(): Nothing? = null
}
