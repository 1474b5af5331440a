/*
 * Adapts an optional AdController to BaseAdapter. It returns the controller, the controller's
 * session params (or newly created ones when either is absent) and that session's ad reference,
 * and it never creates a loader.
 */
package p.haeg.adnetwork

internal class AdNetworkParamsWrapper(var adNetworkHandler: AdController?) :
    BaseAdapter() {
    override fun createAdapter() = adNetworkHandler
    /**
     * Read once during construction, so a later reassignment of adNetworkHandler does not change
     * these params.
     */
    val adNetworkParams: AdNetworkParams =
        adNetworkHandler?.adSession ?: AdNetworkParams.create()
    override fun getParams() = adNetworkParams
    override fun createAdObject(): Any? {
            return adNetworkHandler?.adSession?.adRef
        }
    override fun createLoader(): Nothing? = null
}
