/*
 * Finds the interstitial ad object, choosing the lookup by mediator SDK. For ADMOB, GAM, GRAVITE,
 * ADMOST and MAX, a Vungle helper builds the ad. For LevelPlay and IronSource, it first checks the
 * shared map keyed by auction id. It then reflects into a Vungle adapter's mAdUnitAdapters to
 * reach a placement map, which is stored as the shared params and searched. Other SDKs get adRef
 * unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.unity3d.mediation.LevelPlay

internal class InterstitialAdFinder(
    val adNetworkParams: AdNetworkParams,
) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams
    override fun createAdObject(): Any?
        {
            val sdk = adNetworkParams.mediatorExtraData.sdk

            return when (sdk) {
                AdSdk.ADMOB, AdSdk.GAM, AdSdk.GRAVITE, AdSdk.ADMOST, AdSdk.MAX ->
                    VungleAdHelper.instance.createBaseAd(
                        adNetworkParams.adRef,
                        AdFormat.INTERSTITIAL,
                        AdObjectType.VUNGLE_INTERSTITIAL_OBJECT,
                    )

                AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> findLevelPlayAd()
                else -> adNetworkParams.adRef
            }
        }

    /**
     * An empty or missing shared map, or no entry for the auction id, leads to the reflection
     * search.
     */
    private fun findLevelPlayAd(): Any? =
        getSharedParams()?.takeIf { it.isNotEmpty() }?.let { adFieldMap ->
            adFieldMap[adNetworkParams.mediatorExtraData.auctionId] ?: findVungleAd()
        } ?: findVungleAd()

    /**
     * Returns null when adRef is null, when no Vungle provider adapter is found, or when its
     * mAdUnitAdapters map cannot be read.
     */
    private fun findVungleAd(): Any? {
        val adapterResult =
            adNetworkParams.adRef?.let { adObject ->
                ReflectionSearch.findAdapterByProvider(adObject, "Vungle", 15)
            }

        val adFieldMap =
            adapterResult?.value?.let { ReflectionUtils.getFieldValue(it, "mAdUnitAdapters", Map::class.java) }
                ?: return null

        // A LevelPlay-format interstitial map is tried first. Otherwise the rewardedVideo entry's
        // placement map is used, falling back to its listener map when that map is empty or
        // absent.
        findInterstitialMap(adFieldMap)
            ?.let { findAdFromStore(it) }
            ?.let { return it }

        return findAdFromStore(
            findRewardedVideoMap(adFieldMap, "mPlacementToInterstitialAd")
                ?.takeIf { it.isNotEmpty() }
                ?: findRewardedVideoMap(adFieldMap, "mInterstitialPlacementToListenerMap"),
        )
    }

    private fun findRewardedVideoMap(
        adFieldMap: Map<*, *>,
        fieldName: String,
    ): Map<*, *>? = adFieldMap["rewardedVideo"]?.getFieldMap(fieldName)

    /**
     * The loadability check runs first, so LevelPlay.AdFormat is touched only when that class
     * exists. Only the type of the first key is tested.
     */
    private fun findInterstitialMap(adFieldMap: Map<*, *>): Map<*, *>? =
        if (AdUtils.isClassLoadable("com.unity3d.mediation.LevelPlay\$AdFormat") &&
            adFieldMap.keys.firstOrNull() is LevelPlay.AdFormat
        ) {
            adFieldMap[LevelPlay.AdFormat.INTERSTITIAL]?.getFieldMap("mPlacementToInterstitialAd")
        } else {
            null
        }

    /**
     * Overwrites the shared params with the given map, null included, before reading the auction
     * id. Later findLevelPlayAd calls therefore see this map. adRef is returned when the id has no
     * entry.
     */
    private fun findAdFromStore(adFieldMap: Map<*, *>?): Any? {
        setSharedParams(adFieldMap as Map<String, Any>?)
        return getSharedParams()?.get(adNetworkParams.mediatorExtraData.auctionId)
            ?: adNetworkParams.adRef
    }

    private fun Any.getFieldMap(fieldName: String): Map<*, *>? = ReflectionUtils.getFieldValueAtDepth(this, fieldName, 1, Map::class.java)

    override fun createAdapter(): AdController?
        = AdapterSelector().selectAdapter(adNetworkParams)

    override fun createLoader(): Nothing?
        = null
}
