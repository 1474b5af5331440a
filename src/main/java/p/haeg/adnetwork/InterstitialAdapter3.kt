/*
 * Supplies the objects for IronSource-backed interstitials: its params, no loader, an
 * IronSourceAdapterFactory, and an ad object chosen by mediation SDK. MAX, AdMost and Gravite get
 * a Google InterstitialAd found inside adRef, Meson gets an AdManagerInterstitialAd, LevelPlay
 * takes its own path, and other SDKs get adRef. On the LevelPlay path, with a renderer present the
 * matching bidding data is stored into the params. Without one, the AdMob adapter inside the
 * LevelPlay object is walked by reflection to an ad map, which is saved as shared params and read
 * back by ad unit id.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class InterstitialAdapter3(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createLoader(): Nothing? = null

    override fun createAdapter(): IronSourceAdapterFactory {
        return IronSourceAdapterFactory(adNetworkParams)
    }
    override fun createAdObject(): Any?
        {
            val sdk = adNetworkParams.mediatorExtraData.mediationSdk

            return when (sdk) {
                AdSdk.MAX,
                AdSdk.ADMOST,
                AdSdk.GRAVITE -> {
                    gamAd
                }

                AdSdk.MESON ->
                    mesonAd

                AdSdk.LEVELPLAY -> levelPlayAd

                else -> adNetworkParams.adRef
            }
        }
    /**
     * Runs only for bidding instances whose renderer reports no raw tag; with no renderer the
     * comparison with false fails and matching is skipped.
     */
    private fun requestBiddingAds() {
        if (!LevelPlayAdHelper.isBiddingInstance(adNetworkParams.adRef)) return
        if (adNetworkParams.renderer?.hasRawTag() == false) {
            val adMatchingData = LevelPlayAdHelper.getMatchingServerData(adNetworkParams.adRef, this::isCorrectAdData)
            wrapBiddingData(adMatchingData)
        }
    }
    /**
     * Reads the shared params entry keyed by the mediator's ad unit id and unwraps it through
     * LevelPlayAdHelper.extractWeakReferent.
     */
    private val cachedAd: Any?
        get() = LevelPlayAdHelper.extractWeakReferent(
            getSharedParams()?.get(adNetworkParams.mediatorExtraData.adUnitId)
        )
    /**
     * Null when the AdManagerInterstitialAd class cannot be loaded.
     */
    private val mesonAd: Any?
        get() = if (AdUtils.isClassLoadable("com.google.android.gms.ads.admanager.AdManagerInterstitialAd")) {
            ReflectionSearch.findInstanceOrNull(
                AdManagerInterstitialAd::class.java,
                adNetworkParams.adRef,
                3
            )
        } else {
            null
        }

    /**
     * With a renderer it only runs bidding matching and returns Unit as the ad object; without one
     * it loads or reuses the LevelPlay object and searches it for an AdMob ad.
     */
    private val levelPlayAd: Any?
        get() {
            if (adNetworkParams.hasRenderer()) {
                requestBiddingAds()
                return Unit
            }
            val levelPlayAdObj = LevelPlayAdHelper.getCachedObjectOrLoad()
            return getAdMobAd(levelPlayAdObj)
        }
    private val gamConfig: GamConfig?
        get() = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.GAM,
            AdFormat.INTERSTITIAL
        ) as? GamConfig
    /**
     * Unlike mesonAd, a missing InterstitialAd class yields adRef itself rather than null.
     */
    private val gamAd: Any?
        get() = if (AdUtils.isClassLoadable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
            ReflectionSearch.findInstanceCached(
                AdObjectType.GAM_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                adNetworkParams.adRef,
                gamConfig?.genericConfig?.md
            )
        } else {
            adNetworkParams.adRef
        }

    /**
     * An ad already in shared params is returned without searching. Otherwise it finds the AdMob
     * adapter, its "interstitial" entry in mAdUnitAdapters, and a non-empty mAdUnitIdToAd map at
     * depth 2; a missing or empty map falls back to mAdUnitIdToListener. A missing step returns
     * null.
     */
    private fun getAdMobAd(ad: Any?): Any? {
        if (getSharedParams() != null) {
            cachedAd?.let { return it }
        }
        if (ad == null) return null
        val adapterResult = ReflectionSearch.findAdapterByProvider(ad, "AdMob", 8) ?: return null
        val adUnitAdapters =
            ReflectionUtils.getFieldValue(adapterResult.value, "mAdUnitAdapters", Map::class.java) ?: return null
        val interstitialAdapter = adUnitAdapters["interstitial"] ?: return null
        ReflectionUtils.getFieldValueAtDepth(interstitialAdapter, "mAdUnitIdToAd", 2, Map::class.java)
            ?.takeIf { it.isNotEmpty() }
            ?.let { adDataMap ->
                getAdFromMap(adDataMap)?.let { return it }
            }
        return getListenerAd(interstitialAdapter)
    }
    private fun getListenerAd(adapter: Any?): Any? =
        ReflectionUtils.getFieldValueAtDepth(adapter, "mAdUnitIdToListener", 2, Map::class.java)?.let {
            getAdFromMap(it)
        }

    /**
     * Sets isActive and extraData from the bidding data, or clears both when it is null; the block
     * yields null and requestBiddingAds ignores the result.
     */
    private fun wrapBiddingData(biddingData: Any?): Any? {
        return runSafely {
            biddingData?.takeIf {
                adNetworkParams.isActive = true
                adNetworkParams.extraData = it
                true
            } ?: run {
                adNetworkParams.isActive = false
                adNetworkParams.extraData = null
            }
            null
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getAdFromMap(data: Map<*, *>): Any? {
        // Replaces the shared params with this map, key types unchecked, then reads the ad for
        // this ad unit id, falling back to adRef.
        setSharedParams(data as? Map<String, Any>)
        return cachedAd ?: adNetworkParams.adRef
    }

    /**
     * True when the configuration's zoneId equals the ad unit id or placement id, or when a
     * non-empty auctionId from the mediator JSON appears in serverData. Example: auctionId "a1"
     * and serverData containing "a1" match even if zoneId differs; with no JSON or no auctionId,
     * optString gives "" and only the zoneId checks apply. Without the AdData class the result is
     * always false.
     */
    fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return false
        }
        val adData = identificationData as? AdData ?: return false
        val metaData = adNetworkParams.mediatorExtraData.jsonData
        val auctionId = metaData?.optString("auctionId") ?: ""

        return adData.configuration?.get("zoneId").let {
            (it as? String)
        }.let { zoneId ->
            val serverData = adData.serverData
            zoneId == adNetworkParams.mediatorExtraData.adUnitId || zoneId == adNetworkParams.mediatorExtraData.placementId || (auctionId.isNotEmpty() && serverData?.contains(auctionId) == true)
        }
    }
}
