/*
 * Supplies the rewarded adapter's ad object. Under MAX it first parses the mediation response
 * through MaxSdkHelper. Under AdMob, GAM, AdSdk.ADMOST and AdSdk.GRAVITE it goes straight to a
 * reflective search of the ad reference for a Yandex RewardedAd. Other SDKs get the reference
 * itself, as does a search that finds nothing, and the adapter comes from AdFactory.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.rewarded.RewardedAd

class YandexRewardedAdapter(
    private val adNetworkParams: AdNetworkParams
) : BaseAdapter() {

    override fun createAdObject(): Any? {
        return when (getParams().mediatorExtraData.sdk) {
            AdSdk.MAX -> loadRewardedForMax()
            AdSdk.ADMOB,
            AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE ->
                loadYandexRewardedAd()

            else -> getParams().adRef
        }
    }

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): AdController = AdFactory().create(getParams())

    fun loadRewardedForMax(): Any? {
        MaxSdkHelper.parseResponse(getParams())
        return loadYandexRewardedAd()
    }

    fun loadYandexRewardedAd(): Any? {
        // Returns null, not the reference, when the Yandex class cannot be loaded.
        if (!AdUtils.isClassLoadable("com.yandex.mobile.ads.rewarded.RewardedAd")) return null
        val rewardedConfig: RewardedConfig2 = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.YANDEX, AdFormat.REWARDED) as RewardedConfig2

        return ReflectionSearch.findInstanceCached(
            AdObjectType.YANDEX_REWARDED_OBJECT,
            RewardedAd::class.java,
            getParams().adRef,
            rewardedConfig.obj.md
        ) ?: getParams().adRef
    }

    override fun createLoader() = null
}
