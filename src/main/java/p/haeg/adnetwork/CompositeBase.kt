/*
 * Subclasses create bid and standard adapter infos, and selectAdapter picks one by
 * adNetworkParams.isActive.
 */
package p.haeg.adnetwork

abstract class CompositeBase(
    val adNetworkParams: AdNetworkParams
) {
    abstract fun createBidAdapter(): BaseAdInfo<Any>
    abstract fun createStandardAdapter(): BaseAdInfo<Any>

    fun selectAdapter(): BaseAdInfo<Any> {
        return if (adNetworkParams.isActive) createBidAdapter() else createStandardAdapter()
    }
}
