/*
 * Provides the rewarded-ad adapter for the Bigo network and locates the Bigo RewardVideoAd
 * instance for the mediator in use. For ADMOB, ADMOST, GAM and GRAVITE, createAdObject searches
 * from adRef directly. For MAX it first reads the bid response for adRef and records it on the
 * params. Any other mediator gets adRef back unchanged. Both lookups return null when the
 * RewardVideoAd class cannot be loaded.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.RewardVideoAd

internal class BigoRewardedAdNetwork(
    val adNetworkParams: AdNetworkParams,
) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createLoader(): Nothing? = null

    override fun createAdapter(): AdController {
        return BigoRewardedAdapterFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.ADMOST,
            AdSdk.GAM,
            AdSdk.GRAVITE-> loadBigoRewardedAd()

            AdSdk.MAX -> loadBigoRewardedAdWithTag()

            else -> adNetworkParams.adRef
        }
    }

    private fun loadBigoRewardedAd(): Any? {
        if (!isClassLoadable("sg.bigo.ads.api.RewardVideoAd")) {
            MibeFenLog.error("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }
        // The cast expects the adapter object registered for BIGO_ADS rewarded to be a
        // BigoRewardedConfig; its obj.md guides the cached reflective search rooted at adRef.
        val config = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
        return ReflectionSearch.findInstanceCached(
            AdObjectType.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            adNetworkParams.adRef,
            config.obj.md
        )
    }

    private fun loadBigoRewardedAdWithTag(): Any? {
        val bid = MaxAdHelper.getBidResponseForFormat(adNetworkParams.adRef, AdFormat.REWARDED)
        // isActive and extraData are set before the class check, so they reflect the bid lookup
        // even when this method then returns null.
        adNetworkParams.isActive = bid != null
        adNetworkParams.extraData = bid
        if (!isClassLoadable("sg.bigo.ads.api.RewardVideoAd")) {
            MibeFenLog.error("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }
        val config = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
        return ReflectionSearch.findInstanceCached(
            AdObjectType.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            adNetworkParams.adRef,
            config.obj.md
        )
    }
}
