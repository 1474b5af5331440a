/*
 * Adapts BaseAdapter's factory hooks to a second set of abstract members, so each base call is a
 * plain forward with no logic of its own.
 */
package p.haeg.adnetwork

/**
 * A BaseAdapter whose subclasses name its parts as the network helpers do: the params, the ad
 * object they resolve, the network adapter they create and the loader, which they leave empty.
 */
abstract class AdDataHolder : BaseAdapter() {
    abstract val adNetworkParams: AdNetworkParams

    abstract fun resolveAdObject(): Any?

    abstract fun createNetworkAdapter(): AdController?

    abstract fun getNullResult(): AdPair?

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? = resolveAdObject()

    override fun createAdapter(): AdController? = createNetworkAdapter()

    /**
     * Whatever getNullResult returns, null included, becomes the loader.
     */
    override fun createLoader(): AdPair? = getNullResult()
}
