package p.haeg.adnetwork

/**
 * Adapts an existing controller to BaseAdapter, reading its params and ad reference.
 */
internal class AdNetworkParamsWrapper(override var adNetworkHandler: AdController?) :
    BaseAdapter() {
    override val adNetworkParams: AdNetworkParams =
        adNetworkHandler?.adNetworkParams ?: AdNetworkParams.empty()
    override val adObject: Any?
        get() {
            return adNetworkHandler?.adNetworkParams?.adRef
        }
    override val extraAdObject: Nothing?
        get() = null
}
