/*
 * Locates the ad object to track according to the mediator SDK and records whether bidding data
 * was found. createAdObject dispatches to resolveLevelPlay for LevelPlay or ironSource, to
 * resolveMax for MAX, and returns the raw adRef otherwise. Both resolvers write isActive and
 * extraData on the shared params. createAdapter delegates to a default factory until release
 * clears it.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

class MediationAdAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    private var adapter: AdBridgeProvider? = DefaultAdNetworkAdapterFactory()

    init {
        initialize()
    }

    /**
     * Returns null when the ironSource AdData class cannot be loaded, so AdData is only looked up
     * when the class is present.
     */
    fun extractServerData(adObject: Any?): String? {
        val adDataClass = "com.ironsource.mediationsdk.adunit.adapter.utility.AdData"
        if (AdUtils.isClassLoadable(adDataClass)) {
            val adData: AdData? = ReflectionSearch.findInstanceOrNull(AdData::class.java, adObject, 0)
            return adData?.getServerData()
        }
        return null
    }

    /**
     * For a bidding instance, marks the params active and stores the Unity ad's server data as
     * extraData. Otherwise it marks them inactive, leaves extraData unchanged and returns null.
     */
    fun resolveLevelPlay(): Any? {
        val levelPlayAd = adNetworkParams.adRef
        return if (LevelPlayAdHelper.isBiddingInstance(levelPlayAd)) {
            adNetworkParams.isActive = true

            val unityAd = findUnityAd()
            adNetworkParams.extraData = extractServerData(unityAd)
            unityAd
        } else {
            adNetworkParams.isActive = false

            null
        }
    }

    /**
     * Unlike resolveLevelPlay, this always returns adRef, even without a bid response; only
     * isActive and extraData reflect whether a response was found.
     */
    fun resolveMax(): Any? {
        MaxAdHelper.getBidResponse(adNetworkParams.adRef)?.let {
            adNetworkParams.isActive = true
            this.adNetworkParams.extraData = it
        } ?: run {
            adNetworkParams.isActive = false
            this.adNetworkParams.extraData = null
        }

        return adNetworkParams.adRef
    }

    /**
     * Takes the LevelPlay ad id and finds the map that holds it in the cached object tree. It then
     * picks the first entry whose key contains both the id and rewardedVideo-UnityAds and whose
     * value loaded successfully. It returns null if the wrapper class is absent, the id is unknown
     * or no entry matches.
     */
    fun findUnityAd(): Any? {
        val adapterWrapper = "com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper"
        if (AdUtils.isClassLoadable(adapterWrapper)) {
            val levelPlayId = LevelPlayAdHelper.getMatchingLevelPlayAdInfo(adNetworkParams.adRef)?.adId
            return if (levelPlayId != null) {
                val searchResult = MapSearchUtils.findFirstOf(LevelPlayAdHelper.getCachedObjectOrLoad(), levelPlayId, 0)
                val adapters = searchResult?.parent as Map<*, *>?
                adapters?.asSequence()?.filter {
                    it.key.toString().contains(levelPlayId) &&
                            it.key.toString()
                                .contains("rewardedVideo-UnityAds") &&
                            LevelPlayAdHelper.isLoadedSuccessfully(it.value)
                }?.toList()?.firstOrNull()?.value?.let { adapterBase ->
                    LevelPlayAdHelper.getAdapterDetailsForWrapper(adapterBase)
                }
            } else {
                null
            }
        } else {
            return null
        }
    }


    override fun createAdapter(): AdController? {
        return adapter?.createBridge(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> resolveLevelPlay()
            AdSdk.MAX -> resolveMax()
            else -> adNetworkParams.adRef
        }
    }

    override fun createLoader(): Nothing? {
        return null
    }

    /**
     * After this, createAdapter returns null.
     */
    override fun release() {
        adapter = null
        super.release()
    }
}
