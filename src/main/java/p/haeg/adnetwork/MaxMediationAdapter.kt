package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

class MaxMediationAdapter(private val adNetworkParams: AdNetworkParams) :
    BaseAdapter() {

    override fun createAdObject(): Any? {
        // Only MAX-mediated ads have adRef replaced by the extracted object; others pass through
        // unchanged.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {

            AdSdk.MAX -> refreshMaxAdData()
            else -> adNetworkParams.adRef
        }
    }

    override fun createAdapter(): AdBaseCore? {
        return AdapterFactory().createAdapter(adNetworkParams)
    }

    override fun createLoader(): Nothing? = null

    override fun getParams() = adNetworkParams


    private fun refreshMaxAdData(): Any? {
        // Marks the holder ready when MAX served a native ad; the factory picks the adapter by it.
        adNetworkParams.ready = MaxAdHelper.isNativeAd(adNetworkParams.adRef)
        return adNetworkParams.adRef
    }

}
