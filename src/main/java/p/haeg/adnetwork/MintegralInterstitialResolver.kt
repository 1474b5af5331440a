/*
 * Locates the Mintegral interstitial object behind a mediated ad by reflection, picking a search
 * strategy from the mediator SDK. Unlisted mediators get the raw ad reference. Each strategy first
 * checks that its target class is loadable, so a missing Mintegral or adapter library gives null
 * rather than a class error. Search depths come from fixed numbers or from the Mintegral
 * interstitial config held by AdSdkManager2. The LevelPlay path stores what it finds in shared
 * params keyed by auction id, and findAdObject reads that store before searching again.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd
import com.ironsource.mediationsdk.AbstractAdapter
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler

class MintegralInterstitialResolver(
    override val adNetworkParams: AdNetworkParams,
) : AdDataHolder() {
    override fun resolveAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MESON -> findMesonObject()
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> findMaxObject()
            AdSdk.ADMOB, AdSdk.GAM -> findAdmobObject()
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> findLevelPlayObject()
            else -> adNetworkParams.adRef
        }
    }

    override fun createNetworkAdapter(): AdController = AdSessionHolder(adNetworkParams)

    override fun getNullResult(): Nothing? = null

    fun findAdmobObject(): Any? {
        // The custom adapter class is preferred over the Google mediation class when both load.
        // Each pair holds the class to search for and the depth passed below: 6 for the custom
        // adapter, 9 for the Google class.
        val admobClassInstance = when {
            AdUtils.isClassLoadable("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative") -> {
                MBridgeCustomAdapterInterstitialVideoNative::class.java to 6
            }

            AdUtils.isClassLoadable("com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd") -> {
                MintegralInterstitialAd::class.java to 9
            }

            else -> null
        }

        // Returns the cached search result straight from the function. With no loadable class the
        // pair is null, and execution falls through to return null.
        admobClassInstance?.let { (clazz, depth) ->
            return ReflectionSearch.findInstanceCached(
                AdObjectType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                clazz as Class<Any>,
                adNetworkParams.adRef,
                depth
            )
        }

        return null
    }

    fun findMaxObject(): Any? = when {
        AdUtils.isClassLoadable("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler") -> {
            // Depth comes from the config's maxAdviewDetails. getMintegralConfig casts, so a
            // stored config of another type throws ClassCastException.
            ReflectionSearch.findInstanceCached(
                AdObjectType.MINTEGRAL_INTERSTITIAL_VIDEO_HANDLER,
                MBInterstitialVideoHandler::class.java,
                adNetworkParams.adRef,
                getMintegralConfig().maxAdviewDetails.md
            )
        }

        else -> null
    }

    fun findMesonObject(): Any? = when {
        AdUtils.isClassLoadable("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler") -> {
            // Uses the uncached search with a fixed depth of 3.
            ReflectionSearch.findInstanceOrNull(
                MBBidInterstitialVideoHandler::class.java,
                adNetworkParams.adRef,
                3
            )
        }

        else -> null
    }

    fun findLevelPlayObject(): Any? {
        // The CampaignEx search runs first. Only when it yields null is the LevelPlay object from
        // LevelPlayAdHelper searched through findAdObject.
        return findCampaignObject() ?: findAdObject(LevelPlayAdHelper.getCachedObjectOrLoad())
    }

    fun getMintegralConfig(): InterstitialConfig4 =
        AdSdkManager2.getDefaultInstance()
            .getAdapterObject(
                AdSdk.MINTEGRAL,
                AdFormat.INTERSTITIAL
            ) as InterstitialConfig4

    fun findCampaignObject(): CampaignEx? = when {
        AdUtils.isClassLoadable("com.mbridge.msdk.foundation.entity.CampaignEx") -> {
            // Depth falls back to 14 when the config has no lastObjectDetails.
            ReflectionSearch.findInstanceCached<CampaignEx>(
                AdObjectType.MINTEGRAL_INTERSTITIAL_LEVELPLAY_OBJECT,
                CampaignEx::class.java,
                adNetworkParams.adRef,
                getMintegralConfig().lastObjectDetails?.md ?: 14
            )
        }

        else -> null
    }

    // Caches the first value under the auction id; without an auction id the ad reference is returned instead
    fun Map<*, *>.findObjectInMap(): Any? =
        values.firstOrNull()?.let { result ->
            adNetworkParams.mediatorExtraData.auctionId?.let {
                // setSharedParams is given a one-entry map keyed by auction id, which is what
                // findAdObject later looks up.
                setSharedParams(mutableMapOf(it to result))
                result
            }
        } ?: adNetworkParams.adRef

    fun findFromReflection(reflectionResult: ReflectionResult<AbstractAdapter>): Any? {
        // Reads the adapter's rewarded-video placement map at depth 0 and takes its first value
        // through findObjectInMap. A missing map gives null.
        val dataMap = ReflectionUtils.getFieldValueAtDepth(
            reflectionResult.getObject(), "mRewardedVideoPlacementIdToSmashListener",
            0,
            Map::class.java
        )
        return dataMap?.findObjectInMap()
    }

    fun findAdObject(ad: Any?): Any? {
        // A value already stored under this auction id skips the reflection search. It is fetched
        // through getSharedParams twice.
        if (getSharedParams()?.get(adNetworkParams.mediatorExtraData.auctionId) != null) {
            return getSharedParams()?.get(adNetworkParams.mediatorExtraData.auctionId)
        }
        return when {
            // If either class cannot load, the passed object is returned unchanged.
            !AdUtils.isClassLoadable("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler") ||
                    !AdUtils.isClassLoadable("com.ironsource.mediationsdk.AbstractAdapter") -> {
                ad
            }

            else -> {
                if (ad == null) {
                    return null
                }
                // Finds the adapter whose provider is "Mintegral", searching to depth 4. When none
                // is found, the safe-call yields null and so does the function.
                val reflectionResult =
                    ReflectionSearch.findAdapterByProvider(
                        ad,
                        "Mintegral",
                        4
                    )
                reflectionResult?.let {
                    val dataMap = ReflectionUtils.getFieldValueAtDepth(
                        it.getObject(),
                        "mInterstitialPlacementIdToHandler",
                        4,
                        Map::class.java
                    )
                    // A missing or empty interstitial map falls back to findFromReflection, which
                    // tries the rewarded-video map. For example, map {} goes to
                    // findFromReflection, while {k: h} returns h, or adRef when there is no
                    // auction id.
                    return dataMap?.let { map ->
                        map.takeIf { entries -> entries.isNotEmpty() }?.findObjectInMap() ?: findFromReflection(it)
                    } ?: findFromReflection(it)
                }
            }
        }
    }
}
