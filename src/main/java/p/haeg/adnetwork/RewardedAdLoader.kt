/*
 * Chooses which ad object to return for a rewarded ad, based on the mediating SDK. For LevelPlay
 * bidding instances, it first posts matching server data onto the params, then looks up the bid
 * adapter in LevelPlay's cached object. For non-bidding instances, it goes from the AdMob adapter
 * to its listener and then to a second adapter map. MAX, AdMost and Gravite get a cached
 * reflective search for the AdMob RewardedAd. Any other SDK gets the raw ad reference.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.unity3d.mediation.LevelPlay
import p.haeg.adnetwork.AdUtils.isClassLoadable

internal class RewardedAdLoader(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdapter(): AdController? {
        return RewardedAdapterFactory3().createAdapter(adNetworkParams)
    }

    override fun createLoader(): Nothing? = null

    override fun createAdObject(): Any? {
        val adapterData = adNetworkParams.mediatorExtraData
        return when (adapterData.getSdk()) {
            AdSdk.LEVELPLAY -> {
                getLevelPlayAd()
            }

            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getAdMobRewardedAd()
            }

            else -> {
                adNetworkParams.adRef
            }
        }
    }

    private fun getLevelPlayAd(): Any? {
        // For bidding instances, postBiddingData also stores the matching server data on the
        // shared params through isActive and extraData.
        if (LevelPlayAdHelper.isBiddingInstance(adNetworkParams.adRef)) {
            // publish the matching server data before the bid ad is looked up
            adNetworkParams.renderer?.let { renderer ->
                if (!renderer.hasRawTag() && LevelPlayAdHelper.isBiddingInstance(adNetworkParams.adRef)) {
                    postBiddingData(LevelPlayAdHelper.getMatchingServerData(adNetworkParams.adRef, ::isCorrectAdData))
                }
            }
            return getLevelPlayBidAd()
        }
        return findBaseAdAdapterAd(LevelPlayAdHelper.getCachedObjectOrLoad())
    }

    private fun getLevelPlayBidAd(): Any? {
        // Without the IronSource wrapper class on the classpath there is nothing to search, so the
        // method returns null.
        if (isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) {
            val adInfoPlayable = LevelPlayAdHelper.getMatchingLevelPlayAdInfo(adNetworkParams.adRef)
            val adUnitId = adInfoPlayable?.getAdId()
            if (adUnitId != null) {
                val levelPlayInstance = LevelPlayAdHelper.getCachedObjectOrLoad()
                // The parent of the result found for the ad unit id is scanned as a map. The first
                // entry whose key contains both the id and "rewardedVideo-UnityAds" and whose
                // value loaded successfully is used.
                MapSearchUtils.findFirstOf(
                    levelPlayInstance, adUnitId, 0
                )?.parent.let { secondLevelSearchResult ->
                    if (secondLevelSearchResult != null) {
                        val matchingEntry = (secondLevelSearchResult as Map<*, *>).asSequence().filter { (key, value) ->
                            key.toString().contains(adUnitId) && key.toString().contains("rewardedVideo-UnityAds") && LevelPlayAdHelper.isLoadedSuccessfully(value)
                        }.toList().firstOrNull()
                        return LevelPlayAdHelper.getAdapterDetailsForWrapper(matchingEntry?.value)
                    }
                }
            }
        }
        return null
    }


    private fun getAdMobRewardedAd(): Any? {
        val clazz = "com.google.android.gms.ads.rewarded.RewardedAd"
        if (isClassLoadable(clazz)) {
            // The search depth is the md value from the generic config of the AdMob rewarded
            // config, and that value may be null.
            val gamConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.ADMOB, AdFormat.REWARDED) as RewardedAdConfig
            return ReflectionSearch.findInstanceCached(
                AdObjectType.ADMOB_REWARDED_OBJECT,
                RewardedAd::class.java,
                adNetworkParams.adRef,
                gamConfig.genericConfig?.md
            )
        } else {
            return null
        }
    }

    private fun findBaseAdAdapterAd(adParams: Any?): Any? {
        val clazz = "com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter"
        if (isClassLoadable(clazz)) {
            // The lookup makes two passes. First, the rewarded adapter of the given object yields
            // a listener. Then the BaseAdAdapter found in that listener is searched for its own
            // rewarded adapter, and the first value of that adapter's mAdUnitIdToAd map is
            // returned. Any missing link yields null.
            return getRewardedVideoAdUnit(adParams)?.let {
                val extractedAdapterAd = getListenerAd(it)
                getRewardedVideoAdUnit(ReflectionSearch.findInstanceOrNull(BaseAdAdapter::class.java, extractedAdapterAd, 0))
            }?.let {
                ReflectionUtils.getFieldValueAtDepth(it, "mAdUnitIdToAd", 0, Map::class.java)?.values?.firstOrNull()
            }
        } else {
            return null
        }
    }

    private fun getRewardedVideoAdUnit(ad: Any?): Any? {
        return ad?.let {
            ReflectionSearch.findAdapterByProvider(
                it,
                "AdMob",
                0
            )?.let {
                ReflectionUtils.getFieldValue(
                    it.value,
                    "mAdUnitAdapters",
                    Map::class.java
                )?.let { map ->
                    map["rewardedVideo"] ?: if (isClassLoadable("com.unity3d.mediation.LevelPlay\$AdFormat")) {
                        map[LevelPlay.AdFormat.REWARDED]
                    } else null
                }
            }
        }
    }


    private fun getListenerAd(ad: Any?): Any? {
        // mAdUnitIdToListener is searched to depth 2, and only its first listener is used.
        ad?.let {
            (ReflectionUtils.getFieldValueAtDepth(
                ad,
                "mAdUnitIdToListener",
                2,
                Map::class.java
            )?.let { it.values.firstOrNull()?.let { LevelPlayAdHelper.extractWeakReferent(it) } })
        }?.let { return it }
        return null
    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return false
        }
        val adData = identificationData as? AdData ?: return false
        //get auction response and id
        val adapterData = adNetworkParams.mediatorExtraData
        // A missing JSON payload or auctionId field gives an empty id, which turns off the auction
        // match below.
        val auctionID = adapterData.getJsonData()?.optString("auctionId") ?: ""
        val serverResponse = adData.getConfiguration()?.get("zoneId") as? String
        val serverData = adData.getServerData()
        // The data matches if zoneId equals the ad unit id or the placement id, or if the server
        // data contains a non-empty auction id. For example, auctionId "a1" matches server data
        // containing "a1" even when zoneId differs.
        return (serverResponse == adapterData.getAdUnitId() || serverResponse == adapterData.getPlacementId()) || (auctionID.isNotEmpty() && serverData?.contains(auctionID) ?: false)
    }

    private fun postBiddingData(biddingData: Any?) = runSafely {
        // A null result clears both fields, so earlier bidding data does not stay active.
        if (biddingData != null) {
            adNetworkParams.isActive = true
            adNetworkParams.extraData = biddingData
        } else {
            adNetworkParams.isActive = false
            adNetworkParams.extraData = null
        }
    }
}
