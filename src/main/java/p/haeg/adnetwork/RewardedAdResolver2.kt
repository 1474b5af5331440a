/*
 * Finds the network ad object behind a mediated rewarded ad; AdapterFactory4 builds the adapter
 * and no loader is created. For AdMob, GAM, MAX, AdMost and Gravite mediation, it looks for a
 * Moloco FullscreenAd inside adRef and falls back to adRef. For LevelPlay and ironSource, it
 * handles only bidding instances. It marks the params active and stores server data matched by
 * placement or auction id. It then returns adapter details from the cached LevelPlay entry whose
 * key names the ad id and rewarded Moloco and which loaded successfully.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.moloco.sdk.publisher.FullscreenAd

internal class RewardedAdResolver2(
        val adNetworkParams: AdNetworkParams
) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): AdController {
        return AdapterFactory4().createAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.ADMOB,
        AdSdk.GAM,
        AdSdk.MAX,
        AdSdk.ADMOST,
        AdSdk.GRAVITE -> resolveMolocoAd()

        AdSdk.LEVELPLAY,
        AdSdk.IRONSOURCE -> resolveLevelPlayAd()

        else -> adNetworkParams.adRef
    }

    override fun createLoader(): Nothing? = null

    private fun resolveLevelPlayAd(): Any? {
        // Non-bidding instances are marked inactive and resolve to null, not to adRef.
        return if (LevelPlayAdHelper.isBiddingInstance(adNetworkParams.adRef)) {
            adNetworkParams.isActive = true
            adNetworkParams.extraData = LevelPlayAdHelper.getMatchingServerData(
                    adNetworkParams.adRef,
                    { other -> isCorrectAdData(other) }
            )
            // isActive and extraData are already set at this point, even if no ad data is found
            // here.
            findLevelPlayAdData()
        } else {
            adNetworkParams.isActive = false
            null
        }
    }


    private fun findLevelPlayAdData(): Any? {
        // Without a matching ad id, the method returns before the LevelPlay cache is read or
        // loaded.
        val adId = LevelPlayAdHelper.getMatchingLevelPlayAdInfo(adNetworkParams.adRef)?.adId ?: return null
        val result = LevelPlayAdHelper.getCachedObjectOrLoad()
        // Only the first match is used: its key must contain both adId and the
        // rewardedVideo-Moloco tag, and its value must have loaded. A key containing adId but
        // another network's tag is skipped.
        return MapSearchUtils.findInstances(result, adId, 0)
                ?.value
                ?.asSequence()
                ?.filter { (key, value) ->
                    key.toString().contains(adId) && key.toString().contains("rewardedVideo-Moloco") && LevelPlayAdHelper.isLoadedSuccessfully(value)
                }
                ?.toList()
                ?.firstOrNull()
                ?.let { LevelPlayAdHelper.getAdapterDetailsForWrapper(it.value) }
    }

    private fun resolveMolocoAd(): Any? {

        return if(!AdUtils.isClassLoadable("com.moloco.sdk.publisher.FullscreenAd")){
            null
        }else{

            (AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MOLOCO, AdFormat.REWARDED) as? MolocoRewardedConfig).let {
                // A missing or differently typed config passes 0 as the details. A null lookup
                // result falls back to adRef, so this branch returns null only when the Moloco
                // class is absent.
                ReflectionSearch.findInstanceCached(
                        AdObjectType.MOLOCO_REWARDED_OBJECT,
                        FullscreenAd::class.java,
                        adNetworkParams.adRef,
                        it?.objDetails?.md ?: 0
                ) ?: adNetworkParams.adRef
            }
        }

    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return false
        }
        val data = identificationData as? AdData
        if (data == null) {
            return false
        }
        val json = adNetworkParams.mediatorExtraData.jsonData
        // Missing JSON or a missing key gives an empty auction id, which disables the markup check
        // below.
        val auctionId = json?.optString("auctionId") ?: ""
        val placementId = data.getConfiguration()?.get("adUnitId") as? String
        val adMarkup = data.serverData
        // Either condition is enough. For example, auctionId abc matches any server data
        // containing abc, even when the ad unit ids differ.
        return placementId == adNetworkParams.mediatorExtraData.adUnitId ||
                (auctionId.isNotEmpty() && adMarkup != null && adMarkup.contains(auctionId))
    }

}
