package p.haeg.adnetwork

/**
 * Represents an ad network details holder that manages ad-related parameters and details.
 *
 * @property adNetworkParams The parameters for the ad network.
 * @property nativeAdNetworkDetails The details of the native ad network.
 */
class AdNetworkDetailsHolder(
    val adNetworkParams: AdNetworkParams,
    var nativeAdNetworkDetails: AdPair?
) : BaseAdapter() {
    override fun getParams() = adNetworkParams

    /**
     * This is the same object as nativeAdNetworkDetails, so it follows any reassignment of that
     * var.
     */
    override fun createLoader(): AdPair? = nativeAdNetworkDetails

    override fun createAdObject(): Any? = adNetworkParams.adRef

    /**
     * This holder never carries extra details.
     */
    override fun createAdapter(): Nothing? = null
}
