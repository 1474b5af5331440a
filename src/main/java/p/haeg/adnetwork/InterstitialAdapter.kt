/*
 * Resolves the InMobi interstitial object behind a mediated ad, picking a lookup path from the
 * mediator SDK recorded in adNetworkParams.mediatorExtraData. createAdObject sends each mediator
 * to one helper. The InMobi helpers first check that InMobi classes can be loaded. They return
 * adRef directly when it already is an InMobiInterstitial, and otherwise search outward from adRef
 * using md values from the INMOBI interstitial config held by AdSdkManager2. The LevelPlay path
 * reads maps out of LevelPlay's adapters by reflection, and for bidding instances it writes
 * isActive and extraData into the shared adNetworkParams.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.unity3d.mediation.LevelPlay

class InterstitialAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        // Any mediator not listed gets adRef back unchanged, so an unknown SDK still yields the
        // raw reference.
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.MAX -> getMaxAdObject()
            AdSdk.GRAVITE, AdSdk.ADMOST, AdSdk.MESON -> getInMobiInterstitialObject()
            AdSdk.ADMOB, AdSdk.GAM -> getInMobiListenerObject()
            AdSdk.LEVELPLAY -> getLevelPlayObject()
            else -> adNetworkParams.adRef
        }
    }

    /**
     * Gives null when no INMOBI interstitial config is registered or when the registered one is
     * not an AdMobConfig2.
     */
    private fun findInMobiConfig(): AdMobConfig2? = AdSdkManager2.getDefaultInstance().getAdapterObject(
        AdSdk.INMOBI,
        AdFormat.INTERSTITIAL
    ) as? AdMobConfig2

    // Walks the LevelPlay InMobi adapter to find the loaded ad, falling back to the LevelPlay object itself.
    private fun getLevelPlayObject(): Any? = runSafely {
        LevelPlayAdHelper.getCachedObjectOrLoad()?.let { lp ->
            val adapterResult = ReflectionSearch.findAdapterByProvider(lp, "InMobi", 0)

            if (adapterResult != null) {
                val adUnitAdapters = ReflectionUtils.getFieldValue(
                    adapterResult.value, "mAdUnitAdapters", Map::class.java
                )

                if (adUnitAdapters != null) {
                    // The "rewardedVideo" entry is checked before the interstitial format key, so
                    // when both are present the rewarded adapter is used.
                    val baseAdapter = adUnitAdapters["rewardedVideo"] ?: adUnitAdapters[LevelPlay.AdFormat.INTERSTITIAL]

                    return@runSafely baseAdapter?.let { adService ->
                        val placementMap = ReflectionUtils.getFieldValueAtDepth(adService, "placementToInterstitialAd", 2, Map::class.java)
                        // Only the first value of the placement map is unwrapped from its weak
                        // reference; an empty or missing map moves the lookup on to the listener
                        // map.
                        val foundAd = placementMap?.takeIf { it.isNotEmpty() }?.let {
                            LevelPlayAdHelper.extractWeakReferent(it.values.firstOrNull())?.processMainData()
                        }
                        if (foundAd != null) {
                            foundAd

                        } else {
                            val listenerMap = ReflectionUtils.getFieldValueAtDepth(adService, "interstitialPlacementToListenerMap", 0, Map::class.java)
                            val foundAdFromListener = listenerMap?.takeIf { it.isNotEmpty() }?.let {
                                LevelPlayAdHelper.extractWeakReferent(it.values.firstOrNull())?.processMainData()
                            }
                            if (foundAdFromListener != null) {
                                foundAdFromListener
                            } else {
                                // When neither map yields an ad, the result is the LevelPlay
                                // object, fetched again from LevelPlayAdHelper.
                                LevelPlayAdHelper.getCachedObjectOrLoad()
                            }
                        }
                    }
                }
            }
            // Reached only when no InMobi adapter or no mAdUnitAdapters map is found; once
            // mAdUnitAdapters is found, the block returns earlier, even with a null result.
            null
        }
    }

    /**
     * Always returns the receiver unchanged. For bidding instances with non-blank matching server
     * data, it also marks adNetworkParams active and stores that data as extraData.
     */
    private fun Any.processMainData(): Any? {
        if (LevelPlayAdHelper.isBiddingInstance(this)) {
            LevelPlayAdHelper.getMatchingServerData(this, this@InterstitialAdapter::isCorrectAdData)?.takeIf { it.isNotBlank() }?.let {
                adNetworkParams.isActive = true
                adNetworkParams.extraData = it
            }
        }
        return this
    }

    /**
     * Matches when the AdData configuration's placementId equals the mediator's auctionId. Input
     * that is not AdData, a missing placementId, or an absent IronSource class all give false.
     */
    private fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false
        return (identificationData as? AdData)?.let {
            it.configuration["placementId"]?.equals(adNetworkParams.mediatorExtraData.auctionId)
        } ?: false
    }

    private fun getInMobiInterstitialObject(): Any? {

        if (AdUtils.isClassLoadable("com.inmobi.ads.InMobiInterstitial")) {
            if (adNetworkParams.adRef is InMobiInterstitial) {
                return adNetworkParams.adRef
            }
            val preRequestedAdObject = findInMobiConfig()
            // When no config was found, 0 is passed as the md argument instead of failing.
            val instance = ReflectionSearch.findInstanceCached(
                AdObjectType.INMOBI_INTERSTITIAL_OBJECT,
                InMobiInterstitial::class.java,
                adNetworkParams.adRef,
                preRequestedAdObject?.objConfig?.md ?: 0
            )
            return instance
        } else {
            return null
        }
    }

    private fun getInMobiListenerObject(): Any? {


        if (AdUtils.isClassLoadable("com.inmobi.ads.listeners.InterstitialAdEventListener") &&
            AdUtils.isClassLoadable("com.inmobi.ads.InMobiInterstitial")
        ) {

            if (adNetworkParams.adRef is InMobiInterstitial) {
                return adNetworkParams.adRef
            }

            // Uses two searches: first the InterstitialAdEventListener reachable from adRef, then
            // the InMobiInterstitial reachable from that listener. Without a config, this path
            // returns null rather than searching with 0 as the other paths do.
            return findInMobiConfig()?.let { cfg ->
                val preRequestedListener = ReflectionSearch.findInstanceCached(
                    AdObjectType.INMOBI_INTERSTITIAL_MIDDLE_OBJECT,
                    InterstitialAdEventListener::class.java,
                    adNetworkParams.adRef,
                    cfg.objDetails?.md ?: 0
                )
                val instance = ReflectionSearch.findInstanceCached(
                    AdObjectType.INMOBI_INTERSTITIAL_OBJECT,
                    InMobiInterstitial::class.java,
                    preRequestedListener,
                    cfg.objConfig?.md ?: 0
                )
                instance
            }
        } else {
            return null
        }
    }

    private fun getMaxAdObject(): Any? {
        // Runs on every call, before the class check, so it still happens when InMobi classes are
        // missing.
        AdResponseParser2.applyFirstAd(adNetworkParams)
        if (!AdUtils.isClassLoadable("com.inmobi.ads.InMobiInterstitial")) {
            return null
        }
        if (adNetworkParams.adRef is InMobiInterstitial) {
            return adNetworkParams.adRef
        }
        val preRequestedAdObject = findInMobiConfig()
        val instance = ReflectionSearch.findInstanceCached(
            AdObjectType.INMOBI_INTERSTITIAL_OBJECT,
            InMobiInterstitial::class.java,
            adNetworkParams.adRef,
            preRequestedAdObject?.objConfig?.md ?: 0
        )
        return instance
    }

    /**
     * No loader is provided for this format.
     */
    override fun createLoader(): Nothing? = null

    override fun createAdapter(): AdController? {
        return AdWrapperFactory().createAdapter(adNetworkParams)
    }
}
