package p.haeg.adnetwork

abstract class CompositeBase(
    val adNetworkParams: AdNetworkParams
) {
    abstract fun createBidAdapter(): MetaDataExtractor<Any>
    abstract fun createStandardAdapter(): MetaDataExtractor<Any>

    fun selectAdapter(): MetaDataExtractor<Any> {
        // Active params select the bid adapter; otherwise the standard one is created.
        return if (adNetworkParams.isActive()) createBidAdapter() else createStandardAdapter()
    }
}
