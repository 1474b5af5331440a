/*
 * Adapter that creates its interstitial controller through InterstitialAdapterFactory from fixed
 * params and has no loader. The when over sdk has only an else branch, so every SDK gets the raw
 * adRef as its ad object.
 */
package p.haeg.adnetwork

class AdapterWrapper(val adNetworkParams: AdNetworkParams) : BaseAdapter() {



    override fun createAdapter(): AdController {
        return InterstitialAdapterFactory().createAdapter(getParams())
    }

    override fun createAdObject(): Any? {
        when(getParams().mediatorExtraData.sdk) {
            else -> {
                return getParams().adRef
            }
        }
    }

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createLoader(): Nothing? {
        return null
    }
}
