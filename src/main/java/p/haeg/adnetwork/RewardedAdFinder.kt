/*
 * Resolves the InMobi rewarded ad object, an InMobiInterstitial, behind an ad reference, and
 * createAdObject picks the path by mediation SDK. For MAX it first applies the first ad from the
 * response. MAX, Meson, AdMost and Gravite then search adRef for the interstitial, while AdMob and
 * GAM go through an InterstitialAdEventListener first. LevelPlay walks from its InMobi adapter to
 * a placement listener and may mark the params active with matching server data. Search depths
 * come from the InMobi rewarded config, and any other SDK gets adRef back.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.unity3d.mediation.LevelPlay
import p.haeg.adnetwork.AdUtils.isClassLoadable
import p.haeg.adnetwork.ReflectionSearch.findInstanceCached

/**
 * AdFinder implementation for retrieving InMobi rewarded ads.
 *
 */
internal class RewardedAdFinder(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter() = AdSessionFactory().create(adNetworkParams)


    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediationSdk) {
            AdSdk.MAX -> findInMobiDirect()
            AdSdk.MESON, AdSdk.ADMOST, AdSdk.GRAVITE -> findInMobiInterstitial()
            AdSdk.ADMOB, AdSdk.GAM -> findInMobiMiddle()
            AdSdk.LEVELPLAY -> findLevelPlayAd()
            else -> adNetworkParams.adRef
        }
    }

    override fun createLoader(): Nothing? {
        return null
    }

    /**
     * Attempts to retrieve an [InMobiInterstitial] object for AdMob/GAM SDK.
     */
    private fun findInMobiMiddle(): Any? {
        return if (isClassLoadable("com.inmobi.ads.listeners.InterstitialAdEventListener") && isClassLoadable("com.inmobi.ads.InMobiInterstitial")) {
            // Returns adRef itself when it already is an InMobiInterstitial. Otherwise it searches
            // in two hops, from adRef to the listener and from the listener to the interstitial,
            // and caches each hop under its own type. A missing config gives null, and a missing
            // depth falls back to 0.
            adNetworkParams.adRef.takeIf { it is InMobiInterstitial }
                ?: getInMobiConfig()?.let { config ->
                    val listener = findInstanceCached(
                        AdObjectType.INMOBI_REWARDED_MIDDLE_OBJECT,
                        InterstitialAdEventListener::class.java,
                        adNetworkParams.adRef,
                        config.objDetails?.md ?: 0
                    )

                    findInstanceCached(
                        AdObjectType.INMOBI_INTERSTITIAL_OBJECT,
                        InMobiInterstitial::class.java,
                        listener,
                        config.objConfig?.md ?: 0
                    )
                }
        } else null
    }

    /**
     * Attempts to retrieve an [InMobiInterstitial] directly for AppLovin (MAX) SDK.
     */
    private fun findInMobiDirect(): Any? {
        // Called before the class check, so it runs even when InMobi is not present.
        AdResponseParser2.applyFirstAd(adNetworkParams)
        return if (isClassLoadable("com.inmobi.ads.InMobiInterstitial")) {
            adNetworkParams.adRef.takeIf { it is InMobiInterstitial }
                ?: findInstanceCached(
                    AdObjectType.INMOBI_REWARDED_OBJECT,
                    InMobiInterstitial::class.java,
                    adNetworkParams.adRef, getInMobiConfig()?.objConfig?.md ?: 0
                )
        } else null
    }

    /**
     * Attempts to retrieve an [InMobiInterstitial] object directly
     * for Meson, AdMost and Gravite.
     */
    private fun findInMobiInterstitial(): Any? {
        // Same search as findInMobiDirect but without applying the first ad, and both use the
        // INMOBI_REWARDED_OBJECT cache type.
        return if (isClassLoadable("com.inmobi.ads.InMobiInterstitial")) {
            adNetworkParams.adRef.takeIf { it is InMobiInterstitial }
                ?: findInstanceCached(
                    AdObjectType.INMOBI_REWARDED_OBJECT,
                    InMobiInterstitial::class.java,
                    adNetworkParams.adRef,
                    getInMobiConfig()?.objConfig?.md ?: 0
                )
        } else null
    }

    /**
     * Retrieves the InMobi rewarded configuration from the SDK manager.
     */
    private fun getInMobiConfig(): AdMobConfig2? {
        // The safe cast turns a config of another type into null, which findInMobiMiddle turns
        // into a null result and the other searches into depth 0.
        return AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.INMOBI, AdFormat.REWARDED) as? AdMobConfig2
    }

    /**
     * Follows the cached LevelPlay object to its InMobi adapter, then the REWARDED entry of that
     * adapter's mAdUnitAdapters map, then the first listener in mPlacementIdToListener one level
     * down. It unwraps that listener from its weak reference and processes it. If any step after
     * the REWARDED entry yields null, it returns the LevelPlay object instead. If the REWARDED
     * entry itself is missing, the result is null.
     */
    private fun findLevelPlayAd(): Any? = runSafely {
        LevelPlayAdHelper.getCachedObjectOrLoad()
            ?.let { levelPlay ->
                ReflectionSearch.findAdapterByProvider(levelPlay, "InMobi", 0)
                    ?.value
                    ?.let { ReflectionUtils.getFieldValue(it, "mAdUnitAdapters", Map::class.java) }
                    ?.get(LevelPlay.AdFormat.REWARDED)
                    ?.let { rewardedAdapter ->
                        // Falls back to the LevelPlay object when no listener can be resolved
                        ReflectionUtils
                            .getFieldValueAtDepth(rewardedAdapter, "mPlacementIdToListener", 1, Map::class.java)
                            ?.values
                            ?.firstOrNull()
                            ?.let { LevelPlayAdHelper.extractWeakReferent(it) }
                            ?.processMainData()
                            ?: LevelPlayAdHelper.getCachedObjectOrLoad()
                    }
            }
    }

    private fun Any.processMainData(): Any {
        // Only bidding instances are checked. When the server data matched by isCorrectAdData is
        // non-blank, it is stored as extraData and the params are marked active. The instance is
        // returned either way.
        if (LevelPlayAdHelper.isBiddingInstance(this)) {
            LevelPlayAdHelper.getMatchingServerData(this, ::isCorrectAdData)
                ?.takeIf { it.isNotBlank() }?.let {
                    adNetworkParams.isActive = true
                    adNetworkParams.extraData = it
                }
        }

        return this
    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        // True only when the AdData class loads, the value is an AdData, and its configuration's
        // placementId equals the mediator's placementId. For example, an absent placementId gives
        // false.
        return if (isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            (identificationData as? AdData)?.let { adData ->
                adData.configuration["placementId"]?.let { currentPlacementId ->
                    currentPlacementId == adNetworkParams.mediatorExtraData.placementId
                } ?: false
            } ?: false
        } else false
    }
}
