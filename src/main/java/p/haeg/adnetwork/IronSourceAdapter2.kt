/*
 * Chooses the ad object for an ironSource rewarded adapter according to the mediator. MAX records
 * the bid response from the ad reference. ironSource or LevelPlay looks up the matching adapter
 * wrapper, but only for bidding instances. Other mediators get the ad reference as is. Each of the
 * MAX and LevelPlay paths sets isActive and, where a value exists, extraData on the shared params.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import p.haeg.adnetwork.AdUtils.isClassLoadable
import p.haeg.adnetwork.ReflectionSearch.findInstanceOrNull

class IronSourceAdapter2(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams
    override fun createAdapter(): AdController? = IronSourceRewardedFactory().create(adNetworkParams)
    override fun createLoader(): Nothing? = null

    /**
     * Returns the serverData of the AdData found in the object, or null when the ironSource class
     * is absent or no instance is found.
     */
    fun extractServerData(adObject: Any?): String? {
        if (!isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return null
        return findInstanceOrNull(AdData::class.java, adObject, 0)?.serverData
    }

    override fun createAdObject(): Any? {
        return when (getParams().mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> {
                resolveMaxAdObject()
            }
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> resolveLevelPlayAdObject()
            else -> {
                getParams().adRef
            }
        }
    }

    /**
     * Non-bidding instances are marked inactive and return Unit rather than null as their ad
     * object.
     */
    fun resolveLevelPlayAdObject(): Any? {
        if (LevelPlayAdHelper.isBiddingInstance(adNetworkParams.adRef)) {
            adNetworkParams.isActive = true
            return findAdapterWrapper().apply {
                getParams().extraData = extractServerData(this)
            }
        } else {
            adNetworkParams.isActive = false
            return Unit
        }
    }

    fun findAdapterWrapper(): Any? {
        if (!isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) {
            return null
        }
        // Finds the entry holding adId within depth 2 of the cached LevelPlay object, then scans
        // that entry's parent map for a successfully loaded entry whose key contains both adId and
        // the ironSource rewarded marker. That entry's adapter details are the result; any missing
        // step gives null.
        val adId = LevelPlayAdHelper.getMatchingLevelPlayAdInfo(adNetworkParams.adRef)?.adId ?: return null
        return MapSearchUtils.findFirstOf(LevelPlayAdHelper.getCachedObjectOrLoad(), adId, 2)
            ?.parent
            ?.let {
                // A parent that is not a Map throws ClassCastException here.
                it as Map<*, *>
            }
            ?.asSequence()
            ?.filter { (key, value) ->
                key.toString().contains(adId)
                        && key.toString().contains("rewardedVideo-IronSource")
                        && LevelPlayAdHelper.isLoadedSuccessfully(value)
            }
            ?.toList()
            ?.firstOrNull()
            ?.value
            ?.let { LevelPlayAdHelper.getAdapterDetailsForWrapper(it) }

    }

    fun resolveMaxAdObject(): Any? {
        // A found bid response makes the instance active and becomes extraData; otherwise both
        // flags are cleared, and adRef is returned either way.
        val id = MaxAdHelper.getBidResponse(adNetworkParams.adRef)
        if (id != null) {
            adNetworkParams.isActive = true
            adNetworkParams.extraData = id
        } else {
            adNetworkParams.isActive = false
            adNetworkParams.extraData = null
        }
        return adNetworkParams.adRef
    }
}
