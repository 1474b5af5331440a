/*
 * Builds a FacebookRewardedAdapter and chooses the ad object by mediator SDK. For MESON, ADMOST
 * and GRAVITE it searches adRef by reflection for a Facebook RewardedVideoAd. For any other SDK,
 * adRef is used as it is. This adapter has no loader.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.facebook.ads.RewardedVideoAd
import p.haeg.adnetwork.AdUtils.isClassLoadable

class RewardedVideoAdapter(adNetworkParams: AdNetworkParams): BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams
    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.MESON,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> loadRewardedVideo()
            else -> adNetworkParams.adRef
        }
    }

    override fun createLoader(): Nothing?
        = null

    val adNetworkParams: AdNetworkParams = adNetworkParams

    override fun createAdapter(): FacebookRewardedAdapter {
        return FacebookRewardedAdapter(adNetworkParams)
    }

    private fun loadRewardedVideo(): Any? {
        // When the Facebook class cannot be loaded, the result is null and no reflective search is
        // attempted.
        if (isClassLoadable("com.facebook.ads.RewardedVideoAd")) {
            return ReflectionSearch.findInstanceOrNull(RewardedVideoAd::class.java, adNetworkParams.adRef, 3)
        }
        return null
    }
}
