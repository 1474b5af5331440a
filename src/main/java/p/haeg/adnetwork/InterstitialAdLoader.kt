/*
 * Chooses which ad object to return for an interstitial, based on the mediating SDK named in the
 * params. For LevelPlay and IronSource, it searches the mediator object by reflection for the
 * BidMachine adapter and its BidMachineAd. For AdMob, GAM and MAX, it defers to
 * BidMachineAdHelper. For any other SDK, it returns the ad reference unchanged. createAdapter
 * passes the same params to InterstitialAdapterFactory3, and no loader is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.unity3d.mediation.LevelPlay

import io.bidmachine.BidMachineAd

internal class InterstitialAdLoader(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    override fun getParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdObject(): Any? {
        val adapterData = adNetworkParams.mediatorExtraData
        return when (adapterData.sdk) {

            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> {
                getBidMachineAd()
            }

            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
                BidMachineAdHelper.getBidMachineAd(AdFormat.INTERSTITIAL, adNetworkParams.adRef)
            }

            else -> {
                adNetworkParams.adRef
            }
        }
    }

    override fun createLoader(): Nothing? = null

    override fun createAdapter(): AdController? {
        return InterstitialAdapterFactory3().create(adNetworkParams)
    }

    private fun getBidMachineAd(): Any? {
        val adObject = adNetworkParams.adRef
        if (adObject != null) {
            val levelPlayConfig = getConfig()?.levelPlayAdapter
            // The search depth comes from the BidMachine interstitial config and defaults to 10
            // when the config or its md value is missing.
            val searchDepth = levelPlayConfig?.md ?: 10
            val bidMachineAdapterResult =
                ReflectionSearch.findAdapterByProvider(adObject, "BidMachine", searchDepth)
            if (bidMachineAdapterResult != null) {
                val mAdUnitAdapters = ReflectionUtils.getFieldValue(
                    bidMachineAdapterResult.value, "mAdUnitAdapters", Map::class.java
                )
                if (mAdUnitAdapters != null) {
                    // Attempt to retrieve the ad unit adapter from the map
                    val retrievedObject = mAdUnitAdapters["rewardedVideo"] ?: mAdUnitAdapters[LevelPlay.AdFormat.INTERSTITIAL]
                    if (retrievedObject != null) {
                        val bidmachineAd = ReflectionUtils.getFieldValueAtDepth(
                            retrievedObject, "mInterstitialAd", 0, BidMachineAd::class.java
                        )
                        // If the adapter holds no BidMachineAd, the raw ad reference is returned.
                        // If any earlier lookup fails, the method returns null instead.
                        if (bidmachineAd == null) {
                            // fall back to the original ad reference
                            return adNetworkParams.adRef
                        } else {
                            // The found ad is shared under the ad unit id, so nothing is shared
                            // when that id is null.
                            adNetworkParams.mediatorExtraData.getAdUnitId()?.let {
                                BaseAdapter.setSharedParams(mutableMapOf(Pair(it, bidmachineAd)))
                            }
                            return bidmachineAd
                        }
                    }
                }
            }
        }
        return null
    }

    private fun getConfig(): AdNetworkConfigDetails? {
        return AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? AdNetworkConfigDetails
    }
}
