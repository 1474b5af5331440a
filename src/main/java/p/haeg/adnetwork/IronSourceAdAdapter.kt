/*
 * Adapter for IronSource ads that builds its controller through an interstitial factory and picks
 * the ad object according to the mediation SDK. Under MAX it looks up a bid response. Under
 * IronSource or LevelPlay it first matches server data through a callback helper, then falls back
 * to a reflective search of a provider's demand-source map. Both paths set isActive and extraData
 * on the shared adNetworkParams as a side effect. Any other mediation gets adRef unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

class IronSourceAdAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    /**
     * The return type is Nothing?, so this can only ever return null.
     */
    override fun createLoader(): Nothing? = null

    override fun createAdapter(): AdController {
        return IronSourceInterstitialFactory()
            .create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        when (adNetworkParams.mediatorExtraData.mediationSdk) {
            AdSdk.MAX -> {
                return resolveMaxAd()
            }

            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
                return resolveIronSourceAd()
            }

            else -> {}
        }
        return adNetworkParams.adRef
    }

    private fun resolveIronSourceAd(): Any? {
        // The first call sets the params' flags. The returned object comes from findDemandSourceAd
        // whenever the first call yields null.
        return resolveIronSourceAdByCallback() ?: findDemandSourceAd()
    }

    private fun resolveIronSourceAdByCallback(): Any? {
        return runSafely {
            // Candidates from the helper are filtered through isCorrectAdData.
            LevelPlayAdHelper.getServerDataMatching(adNetworkParams.adRef) {
                isCorrectAdData(it)
            }?.let { adData ->
                adNetworkParams.isActive = true
                adNetworkParams.extraData = adData
            } ?: run {
                adNetworkParams.isActive = false
                adNetworkParams.extraData = null
            }
            // Only updates the params; the ad itself is resolved elsewhere
            null
        }
    }

    private fun resolveMaxAd(): Any? {
        // The flags depend on whether a bid response exists, but adRef is returned either way.
        MaxAdHelper.getBidResponse(adNetworkParams.adRef)
            ?.let { adData ->
                adNetworkParams.isActive = true
                adNetworkParams.extraData = adData
            } ?: run {
            adNetworkParams.isActive = false
            adNetworkParams.extraData = null
        }
        return adNetworkParams.adRef
    }

    fun findDemandSourceAd(): Any? {
        // Checks the cached shared map first, and a hit returns without any reflection.
        BaseAdapter.getSharedParams()
            ?.get(adNetworkParams.mediatorExtraData.auctionId)
            ?.let { return it }
        adNetworkParams.adRef?.let { adRef ->
            ReflectionSearch.findAdapterByProvider(adRef, "IronSource", 4)?.let {
                ReflectionUtils.getFieldValueAtDepth(it.value, "mDemandSourceToISAd", 0, MutableMap::class.java)
                    ?.let { adMap ->
                        return runSafely {
                            // Caches the whole map as shared params for later lookups, then reads
                            // the entry whose key is the prefixed auction id, for example
                            // "IronSource_a1" for auction id "a1".
                            BaseAdapter.setSharedParams(adMap as Map<String, Any>?)
                            (adMap as MutableMap<String, Any?>)["IronSource_${adNetworkParams.mediatorExtraData.auctionId}"]
                        }
                    }
            }
        }
        return null
    }

    private fun isCorrectAdData(identificationData: Any?): Boolean {
        // Returns false when the AdData class cannot be loaded, before any cast to it is
        // attempted.
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return false
        }
        val adData = identificationData as? AdData ?: return false
        val impressionDataName = "IronSource_${adNetworkParams.mediatorExtraData.auctionId}"
        val auctionId =
            adNetworkParams.mediatorExtraData.jsonData?.optString("auctionId").orEmpty()
        val demandSourceName = adData.getConfiguration()?.get("demandSourceName") as? String
        val serverData = adData.getServerData()
        // There are two ways to match. The configured demandSourceName can equal "IronSource_"
        // plus the mediator auction id. Or the server data can contain the JSON auctionId,
        // compared case-sensitively. An empty auctionId disables the second test.
        return demandSourceName == impressionDataName ||
                (auctionId.isNotEmpty() && serverData != null && serverData.contains(
                    auctionId, ignoreCase = false
                ))
    }
}
