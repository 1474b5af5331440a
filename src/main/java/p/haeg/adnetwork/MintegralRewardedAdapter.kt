/*
 * Chooses, from the mediator SDK named in the params, both the controller that wraps a Mintegral
 * rewarded ad and the object that later checks inspect. For AdMob/GAM, MAX, ADMOST, GRAVITE and
 * Meson mediators, the ad object is found by a reflective search starting at adRef. For IronSource
 * and LevelPlay it is read from a per-auction shared cache, or else from the mediation adapter's
 * listener map, and the first hit is cached under the auction id. Any other mediator falls back to
 * adRef itself.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import android.app.Activity
import android.app.Application
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter
import com.mbridge.msdk.out.MBBidRewardVideoHandler

class MintegralRewardedAdapter(val adNetworkParams: AdNetworkParams) :
    BaseAdapter() {
    override fun getParams() = adNetworkParams

    override fun createLoader(): Nothing? = null

    override fun createAdapter(): AdController {
        // IronSource and LevelPlay get a MediatedAdWrapper carrying Mintegral's registered
        // activity classes; all other mediators get MintegralRewardedAd3.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.IRONSOURCE,
            AdSdk.LEVELPLAY -> MediatedAdWrapper(
                DefaultAdapterFactory(),
                adNetworkParams,
                MintegralActivityRegistry.getActivityClasses()
            )
            else -> MintegralRewardedAd3(adNetworkParams)
        }
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM -> getAdmobRewardedObject()
            AdSdk.MAX,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> getMaxRewardedObject()
            AdSdk.MESON -> getMesonRewardedObject()
            AdSdk.IRONSOURCE,
            AdSdk.LEVELPLAY -> getIronSourceRewardedObject()
            else -> adNetworkParams.adRef
        }
    }

    /**
     * The first loadable class decides which type is searched for, so when both are present only
     * the custom adapter class is tried. The result is null when neither class is loadable. Both
     * searches skip Activity and Application instances.
     */
    private fun getAdmobRewardedObject(): Any? {
        return when {
            // The loadability check runs before the class literal below is touched, so the class
            // is only referenced when it exists in the app.
            isClassLoadable("com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter") -> {
                ReflectionSearch.findInstanceExcluding(
                    AdObjectType.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                    AdmobNewRewardVideoAdapter::class.java,
                    adNetworkParams.adRef,
                    arrayOf<Class<*>>(Activity::class.java, Application::class.java),
                    9
                )
            }
            isClassLoadable("com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd") -> {
                ReflectionSearch.findInstanceExcluding(
                    AdObjectType.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                    MintegralRewardedAd::class.java,
                    adNetworkParams.adRef,
                    arrayOf<Class<*>>(Activity::class.java, Application::class.java),
                    9
                )
            }
            else -> null
        }
    }

    private fun getMaxRewardedObject(): Any? {
        if (!isClassLoadable("com.mbridge.msdk.out.MBBidRewardVideoHandler")) return null
        // The config is cast with as rather than as?, so a missing or differently typed MINTEGRAL
        // rewarded adapter object throws instead of yielding null.
        return ReflectionSearch.findInstanceCached(
            AdObjectType.MINTEGRAL_MAX_REWARDED_OBJECT,
            MBBidRewardVideoHandler::class.java,
            adNetworkParams.adRef,
            AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.MINTEGRAL, AdFormat.REWARDED).let { it as RewardedMaxConfig }.maxAdViewConfig.md
        )
    }

    private fun getMesonRewardedObject(): Any? {
        if (!isClassLoadable("com.mbridge.msdk.out.MBBidRewardVideoHandler")) return null
        // Unlike the MAX path, this search is uncached and returns null when nothing matches.
        return ReflectionSearch.findInstanceOrNull(
            MBBidRewardVideoHandler::class.java,
            adNetworkParams.adRef,
            3
        )
    }

    private fun getIronSourceRewardedObject(): Any? {
        val adObject = LevelPlayAdHelper.getCachedObjectOrLoad()
        return resolveRewardedObject(adObject)
    }

    // Uses the object cached for this auction first, then scans the mediation adapter's listener map.
    private fun resolveRewardedObject(ad: Any?): Any? {
        getSharedParams()?.let { cache ->
            val cached = LevelPlayAdHelper.extractWeakReferent(cache[adNetworkParams.mediatorExtraData.auctionId])
            if (cached != null) return cached
        }

        if (ad != null) {
            // The adapter whose provider is "Mintegral" is looked up in the mediation ad; its
            // value holds the placement-to-listener map read below.
            val match = ReflectionSearch.findAdapterByProvider(ad, "Mintegral", 0)

            if (match != null) {
                val map = ReflectionUtils.getFieldValueAtDepth(
                    match.value,
                    "mRewardedVideoPlacementIdToSmashListener",
                    0,
                    Map::class.java
                )
                // A missing or empty map ends with null; a non-empty one is handed to
                // cacheFirstRewardedObject.
                if (map != null && map.isNotEmpty()) return cacheFirstRewardedObject(map)
            }
        }

        return null
    }

    /**
     * Takes the first listener in the map's iteration order, replaces the shared params with a
     * one-entry map keyed by the auction id and returns its weak referent. Example: map {"p1" to
     * L} with auctionId "a7" makes shared params {"a7" to L}, so the next call for "a7" returns
     * from the cache in resolveRewardedObject. The elvis covers the whole chain: an empty map, a
     * null auction id or a null referent all return adRef.
     */
    private fun cacheFirstRewardedObject(dataMap: Map<*, *>): Any? {
        return dataMap.values.firstOrNull()?.let {
            adNetworkParams.mediatorExtraData.auctionId?.let { auctionId ->
                setSharedParams(mutableMapOf(auctionId to it))
                LevelPlayAdHelper.extractWeakReferent(it)
            }
        } ?: adNetworkParams.adRef
    }
}
