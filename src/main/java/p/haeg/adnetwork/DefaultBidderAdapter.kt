package p.haeg.adnetwork

internal class DefaultBidderAdapter(
    val detailsTypeChooser: BiddingAdapter?,
    val bidderUUID: String,
) : AdBridgeProvider {

    // No bridge is created for bidders.
    override fun createBridge(adNetworkParams: AdNetworkParams): AdBridge? {
        // Always null, so callers must handle a missing bridge for bidders.
        return null
    }
}
