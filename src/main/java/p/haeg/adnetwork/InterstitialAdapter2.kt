/*
 * Resolves the interstitial object by mediator: MAX, ADMOST and GRAVITE search the ad reference
 * for an AdMob InterstitialAd. LEVELPLAY either reports matching bidding data onto the params when
 * a renderer exists, or it reads AdMob's ad-unit maps out of the LevelPlay object by reflection,
 * stores them as shared params and returns the entry for the auction id, falling back to the ad
 * reference.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class InterstitialAdapter2(
        val adNetworkParams: AdNetworkParams
) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> getAdMobInterstitialAd()
            AdSdk.LEVELPLAY -> getLevelPlayAd()
            else -> adNetworkParams.adRef
        }
    }

    /**
     * With a renderer, bidding data is reported and no object search is done; otherwise the
     * LevelPlay object is taken from the cache or loaded, and then searched.
     */
    private fun getLevelPlayAd(): Any? {
        return if (adNetworkParams.hasRenderer()) {
            reportBiddingAd()
        } else {
            val levelPlayAd = LevelPlayAdHelper.getCachedObjectOrLoad()
            findAdObject(levelPlayAd)
        }
    }

    private fun getAdMobInterstitialAd(): Any? {
        // Without the AdMob class the reference is returned unchanged; without a config the depth
        // argument is 0.
        return if (AdUtils.isClassLoadable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
            val lConfig = getConfig()
            ReflectionSearch.findInstanceCached(
                AdObjectType.ADMOB_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                adNetworkParams.adRef,
                lConfig?.objConfig?.md ?: 0
            )
        } else {
            adNetworkParams.adRef
        }
    }

    private fun getConfig(): AdMobInterstitialConfig? {
        return AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.ADMOB,
            AdFormat.INTERSTITIAL
        ) as? AdMobInterstitialConfig
    }

    /**
     * Looks up the shared map by the mediator's auction id: with {"a1" -> x} and auction id "a1",
     * the result is x as passed through extractWeakReferent.
     */
    private fun getCachedAdObject(): Any? {
        val cachePair = getSharedParams()
        val cacheObj = cachePair?.get(adNetworkParams.mediatorExtraData.auctionId)
        return LevelPlayAdHelper.extractWeakReferent(cacheObj)
    }

    private fun findAdObject(ad: Any?): Any? {
        if (getSharedParams() != null) {
            val cacheObj = getCachedAdObject()
            if (cacheObj != null) {
                return cacheObj
            }
        }

        ad?.let {
            // Each reflection step ends the search with null when its adapter or field is missing;
            // the provider search uses 8 when there is no config.
            val searchResult = ReflectionSearch.findAdapterByProvider(
                it, "AdMob", getConfig()?.lObjConfig?.md ?: 8
            ) ?: return null

            val adUnitAdapters = ReflectionUtils.getFieldValue(
                searchResult.value,
                "mAdUnitAdapters",
                Map::class.java
            ) ?: return null

            val adInterstitial = adUnitAdapters["interstitial"] ?: return null
            val adMap = ReflectionUtils.getFieldValueAtDepth(
                adInterstitial,
                "mAdUnitIdToAd",
                2,
                Map::class.java
            )

            // An empty or missing ad map falls back to the listener map read from the same
            // interstitial adapter.
            adMap?.let { map ->
                if (map.isNotEmpty()) {
                    storeListenerMap(map)?.let { extractedListener ->
                        return extractedListener
                    }
                }
            }

            return extractListenerObject(adInterstitial)

        }

        return null
    }

    private fun extractListenerObject(adInterstitial: Any?): Any? {
        val bannerListener = ReflectionUtils.getFieldValueAtDepth(
            adInterstitial,
            "mAdUnitIdToListener",
            2,
            Map::class.java
        )

        return bannerListener?.let {
            storeListenerMap(it)
        }
    }

    private fun storeListenerMap(it: Map<*, *>): Any? {
        // Replaces the shared params with this map, then returns its auction-id entry or, failing
        // that, the ad reference.
        @Suppress("UNCHECKED_CAST")
        setSharedParams(it as? Map<String, Any>)
        return getCachedAdObject() ?: adNetworkParams.adRef
    }

    private fun reportBiddingAd() {
        // Only bidding instances whose renderer has no raw tag are reported; the matching server
        // data is chosen by isCorrectAdData.
        if (LevelPlayAdHelper.isBiddingInstance(adNetworkParams.adRef)) {
            val renderer = adNetworkParams.renderer
            if (renderer != null && !renderer.hasRawTag()) {
                val data = LevelPlayAdHelper.getMatchingServerData(adNetworkParams.adRef) {
                    isCorrectAdData(it)
                }
                reportBiddingData(data)
            }
        }
    }

    private fun reportBiddingData(biddingData: Any?): Any? = runSafely {
        // Found data marks the params active and stores the data as extraData; no data clears
        // both.
        biddingData?.let {
            adNetworkParams.isActive = true
            adNetworkParams.extraData = it
        } ?: run {
            adNetworkParams.isActive = false
            adNetworkParams.extraData = null
        }
        null
    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        // A zone id equal to the auction or placement id matches, as does serverData containing a
        // non-empty auctionId from jsonData: auctionId "a1" with serverData "...a1..." matches
        // even when the zone differs.
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false

        val adData = identificationData as? AdData ?: return false

        val auctionId = adNetworkParams.mediatorExtraData.jsonData?.optString("auctionId") ?: ""
        val zoneId = adData.configuration?.get("zoneId") as? String
        val adDataString = adData.serverData

        val idCheck = zoneId == adNetworkParams.mediatorExtraData.auctionId ||
                zoneId == adNetworkParams.mediatorExtraData.placementId
        val dataCheck = auctionId.isNotEmpty() && adDataString?.contains(auctionId) == true

        return idCheck || dataCheck
    }

    override fun createAdapter(): AdController {
        // Each call builds a fresh controller from a new AdNetworkLoader.
        return AdNetworkLoader().createLoader(adNetworkParams)
    }

    override fun createLoader(): Nothing? = null
}
