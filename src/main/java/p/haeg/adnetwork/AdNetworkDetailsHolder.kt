package p.haeg.adnetwork

/**
 * Represents an ad network details holder that manages ad-related parameters and details.
 *
 * @property adNetworkParams The parameters for the ad network.
 * @property nativeAdNetworkDetails The details of the native ad network.
 */
class AdNetworkDetailsHolder(
    override val adNetworkParams: AdNetworkParams,
    override var nativeAdNetworkDetails: AdPair?
) : BaseAdapter() {
    /**
     * This is the same object as nativeAdNetworkDetails, so it follows any reassignment of that
     * var.
     */
    override val adNetworkDetails: AdPair?
        get() = nativeAdNetworkDetails

    override val payload: Any
        get() = adNetworkParams.adRef

    /**
     * This holder never carries extra details.
     */
    override val extraDetails: Nothing?
        get() = null
}
