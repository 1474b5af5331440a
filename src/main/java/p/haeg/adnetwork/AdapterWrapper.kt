package p.haeg.adnetwork

/**
 * Generic interstitial wrapper that always uses the mediator's ad reference as the ad object.
 */
class AdapterWrapper(val adNetworkParams: AdNetworkParams) : BaseAdapter() {



    override fun createAdapter(): AdBridge {
        return InterstitialAdapterFactory().createAdapter(getNetworkParams())
    }

    override fun getAdObject(): Any? {
        // This when has only an else branch, so the result is adRef for every SDK.
        when(getNetworkParams().mediatorExtraData.sdk) {
            else -> {
                return getNetworkParams().adRef
            }
        }
    }

    override fun getNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun getAdObjectOrNull(): Nothing? {
        return null
    }
}
