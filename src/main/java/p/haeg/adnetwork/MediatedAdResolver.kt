/*
 * Records whether a mediated ad carries matching bid or server data, using params.isActive and
 * params.extraData. For IronSource and LevelPlay it searches the reference for an AdData that
 * matches this ad and returns null as the ad object. For MAX it stores the bid response and
 * returns adRef, and other mediators get adRef unchanged. Adapters come from
 * InterstitialAdapterFactory2 until release clears the factory.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

class MediatedAdResolver(
    private val params: AdNetworkParams
) : BaseAdapter(){
    override fun getParams(): AdNetworkParams = params
    var adapterFactory: InterstitialAdapterFactory2? = InterstitialAdapterFactory2()

    /**
     * Property initializers and init blocks run in declaration order, so adapterFactory is already
     * assigned when initialize runs.
     */
    init { initialize() }

    override fun createAdapter(): AdController? {
        return adapterFactory?.createBridge(params)
    }

    override fun createAdObject(): Any? {
        return when (params.mediatorExtraData.sdk) {
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
                runSafely {
                    // A match stores the found data and sets isActive; no match clears both, so
                    // values from an earlier call do not remain.
                    LevelPlayAdHelper.getServerDataMatching(params.adRef, ::isCorrectAdData)?.let {
                        params.isActive = true
                        params.extraData = it
                    } ?: run {
                        params.isActive = false
                        params.extraData = null
                    }
                    null
                }
            }

            AdSdk.MAX -> {
                MaxAdHelper.getBidResponse(params.adRef)?.let {
                    params.isActive = true
                    params.extraData = it
                } ?: run {
                    params.isActive = false
                    params.extraData = null
                }
                // Returns the ad reference; the bid response, if any, is kept in extraData.
                return params.adRef
            }

            else -> { params.adRef }
        }
    }

    /**
     * With the factory cleared, later createAdapter calls return null.
     */
    override fun release() {
        adapterFactory = null
        super.release()
    }

    /**
     * Returns false when the AdData class is not loadable or the candidate is not an AdData.
     * Otherwise it matches when the configured zoneId equals the auctionId or the placementId, or
     * when the auctionId from jsonData is non-empty and occurs in serverData. Example: with
     * jsonData auctionId "a1" and serverData containing "a1", the result is true even if zoneId
     * differs.
     */
    private fun isCorrectAdData(ironSourceInstance: Any?): Boolean {
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return false
        val adData = ironSourceInstance as? AdData ?: return false

        val adm = params.mediatorExtraData.jsonData?.optString("auctionId") ?: ""
        val zoneId = adData.configuration?.get("zoneId") as? String
        val data = adData.serverData
        val secondaryMatch = zoneId == params.mediatorExtraData.auctionId ||
                zoneId == params.mediatorExtraData.placementId
        val primaryMatch = adm.isNotEmpty() && data?.contains(adm) == true
        return secondaryMatch || primaryMatch
    }

    override fun createLoader(): Nothing? = null
}
