/*
 * Finds the object that stands for a Moloco ad, based on which mediation SDK served it. For AdMob,
 * GAM, MAX, AdMost and Gravite it searches the ad reference by reflection for a Moloco
 * FullscreenAd. For IronSource and LevelPlay it looks for the matching LevelPlay AdData and copies
 * that AdData's server data into adNetworkParams, marking them active. Any other mediator gets the
 * raw adRef back. The adapter comes from MolocoAdNetworkFactory, and no loader is provided.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.moloco.sdk.publisher.FullscreenAd

class IronSourceMolocoAdFactory(val adNetworkParams: AdNetworkParams) :
    BaseAdapter() {

    override fun getParams() = adNetworkParams

    override fun createAdapter(): AdController {
        return MolocoAdNetworkFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.getMediatorSdk()) {
            (AdSdk.ADMOB), (AdSdk.GAM), (AdSdk.MAX), (AdSdk.ADMOST), AdSdk.GRAVITE -> {
                getMolocoAd()
            }

            (AdSdk.IRONSOURCE), (AdSdk.LEVELPLAY) -> {
                getAdFromLevelPlay()
            }

            else -> {
                adNetworkParams.adRef
            }
        }
    }

    fun getAdFromLevelPlay(): Any? {
        // The block in getAdFromAdData ends with null, so the elvis falls through to
        // getIronSourceAd once the params have been updated.
        return getAdFromAdData() ?: getIronSourceAd()
    }


    fun getIronSourceAd(): Any? {
        return if (isClassLoadable(
                "com.ironsource.mediationsdk.adunit.adapter.utility.AdData"
            )
        ) {
            // Searches from LevelPlayAdHelper's cached object rather than from adRef.
            val adRef =
                ReflectionSearch.findInstanceCached(
                    AdObjectType.MOLOCO_INTERSTITIAL_LEVELPLAY_OBJECT,
                    AdData::class.java,
                    LevelPlayAdHelper.getCachedObjectOrLoad(),
                    3
                )
            adRef?.let {
                val serverData = it.getServerData()
                // Only non-null server data changes the params; otherwise they stay as
                // getAdFromAdData left them, which may be cleared.
                if (serverData != null) {
                    adNetworkParams.isActive = true
                    adNetworkParams.extraData = serverData
                }
            }
            // Returns adRef in both branches; a found AdData only affects isActive and extraData.
            adNetworkParams.adRef
        } else {
            adNetworkParams.adRef
        }
    }

    fun getAdFromAdData(): Any? = runSafely {
        // A match sets isActive and stores its server data, and no match clears both, so stale
        // data from an earlier ad is not kept.
        LevelPlayAdHelper.getServerDataMatching(adNetworkParams.adRef, ::isCorrectAdData)?.let {
            adNetworkParams.isActive = true
            adNetworkParams.extraData = it
        } ?: run {
            adNetworkParams.isActive = false
            adNetworkParams.extraData = null
        }
        // Only updates the params; yields no ad object itself
        null
    }


    /**
     * Either check alone makes a match: the AdData's configured adUnitId equals the mediator's ad
     * unit id or placement id, or the auction id appears inside the server data.
     */
    fun isCorrectAdData(identificationData: Any?): Boolean =
        if (isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            (identificationData as? AdData)?.let { adData ->
                var hitSoFar = false

                val auctionId = adNetworkParams.mediatorExtraData.jsonData?.optString("auctionId").orEmpty()
                val dataPair = adData.getConfiguration()?.get("adUnitId") as? String
                val serverData = adData.getServerData()

                if (dataPair == adNetworkParams.mediatorExtraData.getAdUnitId() || dataPair == adNetworkParams.mediatorExtraData.placementId) {
                    hitSoFar = true
                }
                // Skipped when the auction id is empty, because every string contains "" and any
                // AdData with server data would then match.
                if (auctionId.isNotEmpty()) {
                    if (serverData?.contains(auctionId) == true) {
                        hitSoFar = true
                    }
                }

                hitSoFar
            } ?: false
        } else {
            false
        }

    fun getMolocoAd(): Any? {
        return if (isClassLoadable(
                "com.moloco.sdk.publisher.FullscreenAd"
            )
        ) {
            // The search depth comes from the Moloco interstitial adapter's md, and falls back to
            // 0 when that adapter object is not an InterstitialAdConfig.
            val adConfig =
                AdSdkManager2.getDefaultInstance()
                    .getAdapterObject(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as? InterstitialAdConfig
            val adRef =
                ReflectionSearch.findInstanceCached(
                    AdObjectType.MOLOCO_INTERSTITIAL_OBJECT,
                    FullscreenAd::class.java,
                    adNetworkParams.adRef, adConfig?.objDetails?.md ?: 0,
                )
            // Falls back to adRef when the search finds nothing; null is returned only when the
            // FullscreenAd class cannot be loaded.
            adRef ?: adNetworkParams.adRef
        } else {
            null
        }
    }

    override fun createLoader(): Nothing? {
        return null
    }
}
