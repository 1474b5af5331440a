/*
 * Builds the rewarded ad object and its controller, choosing how to reach the Vungle ad by which
 * mediating SDK is in use. For MAX, AdMob, GAM, AdMost and Gravite it asks VungleAdHelper for a
 * base ad. For LevelPlay and ironSource it walks the LevelPlay object by reflection: first the
 * Vungle adapter, then its ad unit adapters, then the rewarded section, then the
 * placement-to-listener map, and finally the weak referent of the first entry. On that path
 * createAdObject also writes isActive and the mediator ad unit id into the shared adNetworkParams.
 * Any other SDK gets adRef back unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.unity3d.mediation.LevelPlay

class RewardedAdNetworkAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                VungleAdHelper.instance.createBaseAd(
                    adNetworkParams.adRef,
                    AdFormat.REWARDED,
                    AdObjectType.VUNGLE_REWARDED_OBJECT
                )
            }

            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> initLevelPlayAd()
            else -> adNetworkParams.adRef
        }
    }

    private fun initLevelPlayAd(): Any? {
        // Only bidding instances are followed. A non-bidding one is marked inactive and returns
        // null, leaving adUnitId untouched.
        if (!LevelPlayAdHelper.isBiddingInstance(adNetworkParams.adRef)) {
            adNetworkParams.isActive = false
            return null
        }
        adNetworkParams.isActive = true

        // The id is looked up in the found ad's server data first, then in adRef. It is assigned
        // even when the ad is null, so it can end up null.
        return findVungleRewardedAd().also { vungle ->
            adNetworkParams.mediatorExtraData.adUnitId =
                findPlacementId(vungle) ?: findPlacementId(adNetworkParams.adRef)
        }
    }

    private fun findVungleRewardedAd(): Any? {
        val levelPlay = LevelPlayAdHelper.getCachedObjectOrLoad() ?: return null
        val level1Listeners = findLevel1Listeners(levelPlay) ?: return null
        val rewardedSection = findRewardedSection(level1Listeners)
        val adsMap = findAdsMap(rewardedSection) ?: return null

        // Only the first listener is used. With several placements, which one wins depends on the
        // map's iteration order.
        return adsMap.values?.firstOrNull()?.let { LevelPlayAdHelper.extractWeakReferent(it) }
    }

    // Looks up the Vungle adapter inside the LevelPlay object and reads its ad unit adapters
    private fun findLevel1Listeners(levelPlay: Any): Map<*, *>? {
        val levelAdapter =
            ReflectionSearch.findAdapterByProvider(levelPlay, "Vungle", 0) ?: return null
        return ReflectionUtils.getFieldValue(
            levelAdapter.value,
            "mAdUnitAdapters",
            Map::class.java
        )
    }

    private fun findRewardedSection(level1: Map<*, *>): Any? {
        // The string key is tried first. The enum key is used only if the LevelPlay AdFormat class
        // loads, so LevelPlay.AdFormat is never touched when it is absent.
        return level1["rewardedVideo"]
            ?: if (AdUtils.isClassLoadable("com.unity3d.mediation.LevelPlay\$AdFormat")) {
                level1[LevelPlay.AdFormat.REWARDED]
            } else null
    }

    private fun findAdsMap(rewardedSection: Any?): Map<*, *>? {
        return rewardedSection?.let {
            ReflectionUtils.getFieldValue(
                it,
                "mPlacementIdToListener",
                Map::class.java
            )
        }
    }

    private fun findPlacementId(vungleAd: Any?): String? {
        return LevelPlayAdHelper.getMatchingServerData(vungleAd, ::isCorrectAdData)
    }

    // Matches either by placement id or by the auction id contained in the server data
    private fun isCorrectAdData(identificationData: Any?): Boolean {
        // The class check comes before the cast so that AdData is never resolved on a classpath
        // without it.
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false
        val adData = identificationData as? AdData ?: return false
        val auctionDataID =
            adNetworkParams.mediatorExtraData.jsonData?.optString("auctionId").orEmpty()
        val currentPlacementId = adData.configuration?.get("PlacementId") as? String
        val serverData = adData.serverData
        // If the placement ids are equal, it matches. Otherwise, with auctionId "abc" and
        // serverData containing "abc", it also matches. An empty auctionId never matches through
        // serverData.
        return currentPlacementId == adNetworkParams.mediatorExtraData.placementId || (auctionDataID.isNotEmpty() && serverData?.contains(
            auctionDataID
        ) == true)
    }

    override fun createAdapter(): AdController? {
        return RewardedAdFactory().createAd(adNetworkParams)
    }

    override fun createLoader(): Nothing? = null
}
