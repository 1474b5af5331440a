/*
 * Returns the params' ad reference as the ad object for every mediator, and builds a rewarded VAST
 * adapter as the network controller.
 */
package p.haeg.adnetwork

class GenericAdHelper(
    override val adNetworkParams: AdNetworkParams,
) : AdDataHolder() {

    override fun resolveAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            else -> adNetworkParams.adRef
        }
    }

    override fun createNetworkAdapter(): AdController? {
        return RewardedVastAdapterFactory().createAdapter(adNetworkParams)
    }

    override fun getNullResult() = null
}
