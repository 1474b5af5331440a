/*
 * Locates the rewarded ad object behind an ad reference for the mediation SDK named in the params,
 * mostly by reflective search through third-party SDK internals. For MAX it runs a cached
 * RewardedAd search. For MESON it runs a RewardedAd search up to depth 3. For LEVELPLAY it uses
 * the UnityAds rewarded adapter, bidding server data stored on the params, or the first ad in an
 * AdMob adapter's mAdUnitIdToAd map. Lookups that name SDK classes first check that the class can
 * be loaded, and each step returns null when something is missing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.unity3d.mediation.LevelPlay

internal class RewardedAdResolver(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.MAX -> findGamRewardedAd()
            AdSdk.MESON -> findMediationRewardedAd()
            AdSdk.LEVELPLAY -> findLevelPlayAd()
            else -> adNetworkParams.adRef               // Fallback: rewarded ad object itself
        }
    }

    /**
     * Accepts AdData whose configuration zoneId equals the mediator's auctionId or placementId, or
     * whose serverData contains the auctionId from the mediator's JSON. Example: a zoneId equal to
     * the placementId returns true even when the JSON has no auctionId.
     */
    fun isCorrectAdData(obj: Any?): Boolean {
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false
        val adData = obj as? AdData ?: return false

        val mediatorData = adNetworkParams.mediatorExtraData
        val auctionId = mediatorData.jsonData?.optString("auctionId") ?: ""
        val configuration = adData.configuration
        val zoneId = configuration?.get("zoneId") as? String
        val serverData = adData.serverData

        val isMatchByCachedZoneId =
            zoneId == mediatorData.auctionId || zoneId == mediatorData.placementId
        val isMatchByAuctionId =
            auctionId.isNotEmpty() && serverData?.contains(auctionId) == true
        return isMatchByCachedZoneId || isMatchByAuctionId
    }

    override fun createAdapter(): LevelPlayListenerProxyAdapter {
        return LevelPlayListenerProxyAdapter(adNetworkParams)
    }

    /**
     * Finds the map that contains the LevelPlay ad id in the LevelPlay object tree. It takes the
     * first entry whose key mentions both the id and rewardedVideo-UnityAds, then unwraps that
     * wrapper's adapter interface.
     */
    fun findLevelPlayRewardedAdapter(): Any? {
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return null
        val levelPlayAdInfo = LevelPlayAdHelper.getMatchingLevelPlayAdInfo(adNetworkParams.adRef)
        val adId = levelPlayAdInfo?.adId ?: return null

        val levelPlay = LevelPlayAdHelper.getCachedObjectOrLoad()
        val baseAdAdapters = MapSearchUtils.findFirstOf(levelPlay, adId, 0)?.parent as Map<*, *>? ?: return null
        val weakRef =
            baseAdAdapters.filterKeys { it.toString().contains(adId) && it.toString().contains("rewardedVideo-UnityAds") }.values.firstOrNull()
        // A missing entry yields null; an entry of another type makes this cast throw.
        val referent = ((weakRef ?: return null) as AdapterBaseWrapper).adapterBaseInterface
        return LevelPlayAdHelper.extractWeakReferent(referent)
    }

    /**
     * MAX uses a cached search keyed by GAM_REWARDED_OBJECT and seeded with the md value of the
     * GAM rewarded config.
     */
    private fun findGamRewardedAd(): Any? {
        if (AdUtils.isClassLoadable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            val gamConfig =
                AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.GAM, AdFormat.REWARDED) as GamRewardedConfig
            return ReflectionSearch.findInstanceCached(
                AdObjectType.GAM_REWARDED_OBJECT,
                RewardedAd::class.java,
                adNetworkParams.adRef,
                gamConfig.genericConfig?.md
            )
        }
        return null
    }

    private fun findMediationRewardedAd(): Any? {
        if (AdUtils.isClassLoadable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            // Uncached search for a RewardedAd up to depth 3 from the ad reference.
            return ReflectionSearch.findInstanceOrNull(RewardedAd::class.java, adNetworkParams.adRef, 3)
        }
        return null
    }

    private fun findLevelPlayAd(): Any? {

        // With a renderer, bidding data is stored first only when the renderer has no raw tag, but
        // the result always comes from the UnityAds adapter lookup.
        if (adNetworkParams.hasRenderer()) {
            val renderer = adNetworkParams.renderer
            if (renderer != null && !renderer.hasRawTag()) {
                if (LevelPlayAdHelper.isBiddingInstance(adNetworkParams.adRef)) {
                    val adData = LevelPlayAdHelper.getMatchingServerData(adNetworkParams.adRef) { isCorrectAdData(it) }
                    fetchBiddingAd(adData)
                }
            }
            return findLevelPlayRewardedAdapter()
        }

        // Without a renderer, a bidding instance stores its matching server data and gets null
        // back; every other instance searches the AdMob adapter.
        if (LevelPlayAdHelper.isBiddingInstance(adNetworkParams.adRef)) {
            val levelPlay = LevelPlayAdHelper.getMatchingServerData(adNetworkParams.adRef) { isCorrectAdData(it) }
            return fetchBiddingAd(levelPlay)
        }

        return findBaseAdAdapterAd(LevelPlayAdHelper.getCachedObjectOrLoad())
    }

    /**
     * Follows a chain: the AdMob rewarded adapter, its first listener, a BaseAdAdapter inside that
     * listener, that object's own rewarded adapter, and then the first value of its mAdUnitIdToAd
     * map. When the map holds several ads, its order decides which one is returned.
     */
    private fun findBaseAdAdapterAd(root: Any?): Any? {
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter")) return null
        val adapterToSearch =
            findRewardedAdapter(root) ?: return null
        val baseAdAdapter =
            ReflectionSearch.findInstanceOrNull(BaseAdAdapter::class.java, findAdapterListener(adapterToSearch), 0)?.let(::findRewardedAdapter)
                ?: return null
        val adapters = ReflectionUtils.getFieldValueAtDepth(
            baseAdAdapter,
            "mAdUnitIdToAd", 0, Map::class.java
        ) ?: return null
        val rewardedAdInstance = adapters.values.firstOrNull()
        return rewardedAdInstance
    }


    /**
     * Reads the AdMob provider's mAdUnitAdapters map and returns the entry under the key
     * rewardedVideo. It falls back to the LevelPlay.AdFormat.REWARDED key when that class can be
     * loaded, and returns null when the map itself is absent.
     */
    private fun findRewardedAdapter(root: Any?): Any? {
        if (root == null) return null
        return ReflectionSearch.findAdapterByProvider(root, "AdMob", 0)?.let {
            val adUnitAdapters =
                ReflectionUtils.getFieldValue(
                    it.value, "mAdUnitAdapters",
                    Map::class.java
                ) ?: return null
            val rewardedAdapter = adUnitAdapters.get("rewardedVideo")
            if (rewardedAdapter != null) return@let rewardedAdapter
            if (!AdUtils.isClassLoadable("com.unity3d.mediation.LevelPlay\$AdFormat")) return@let null
            return@let adUnitAdapters.get(LevelPlay.AdFormat.REWARDED)
        }
    }

    private fun findAdapterListener(rewardedAdapter: Any?): Any? {
        // Reads mAdUnitIdToListener at depth 2 and unwraps the first listener; with several
        // listeners, map order decides.
        val listeners = ReflectionUtils.getFieldValueAtDepth(rewardedAdapter, "mAdUnitIdToListener", 2, Map::class.java)
            ?: return null
        val listener = listeners.values.firstOrNull() ?: return null
        return LevelPlayAdHelper.extractWeakReferent(listener)
    }

    // Stores the bidding data found on the params, or clears it when none was found
    private fun fetchBiddingAd(biddingData: Any?): Any? {
        return runSafely {
            if (biddingData != null) {
                adNetworkParams.isActive = true
                adNetworkParams.extraData = biddingData
            } else {
                adNetworkParams.isActive = false
                adNetworkParams.extraData = null
            }
            // The block always yields null, so bidding callers get no ad object; the outcome lives
            // on adNetworkParams.
            null
        }
    }

    override fun createLoader(): Nothing? {
        return null
    }

}
