/*
 * Supplies the ad object and an IronSource banner controller for the given params, with no loader.
 * Under MAX mediation it first looks up a bid response for adRef and records the result on the
 * shared params. Other SDKs get adRef unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class MaxNetworkAdapter(private val adNetworkParams: AdNetworkParams) :
    BaseAdapter() {
    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): AdController {
        return IronSourceBannerFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        val sdk = adNetworkParams.mediatorExtraData.sdk
        return when(sdk) {
            AdSdk.MAX -> resolveMaxAdId()
            else -> adNetworkParams.adRef
        }
    }
    /**
     * Both outcomes overwrite isActive and extraData, so a missing bid clears any earlier response
     * rather than keeping it.
     */
    private fun resolveMaxAdId() : Any? {
        MaxAdHelper.instance.getBidResponse(adNetworkParams.adRef)?.let {
            adNetworkParams.isActive = true
            adNetworkParams.extraData = it
        } ?: kotlin.run {
            adNetworkParams.isActive = false
            adNetworkParams.extraData = null
        }
        return adNetworkParams.adRef
    }

    override fun createLoader(): Nothing? = null

}
