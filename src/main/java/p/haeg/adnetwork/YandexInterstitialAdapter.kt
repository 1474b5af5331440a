package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.interstitial.InterstitialAd

/**
 * Supplies the ad object for a Yandex interstitial, chosen by the mediation SDK that wraps it.
 */
internal class YandexInterstitialAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createAdapter(): AdController {
        return AdFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        // MAX parses its response before the lookup, while ADMOB, GAM, ADMOST and GRAVITE go
        // straight to it; any other mediator gets adRef unchanged.
        return when (adNetworkParams.mediatorExtraData.mediationSdk) {
            AdSdk.MAX -> loadMaxInterstitial()
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> loadYandexInterstitial()
            else -> adNetworkParams.adRef
        }
    }


    private fun loadMaxInterstitial(): Any? {
        MaxSdkHelper.parseResponse(adNetworkParams)
        return loadYandexInterstitial()
    }

    private fun loadYandexInterstitial(): Any? {
        // Returns null without the Yandex InterstitialAd class, so the cast and lookup below run
        // only when it loads.
        if (!AdUtils.isClassLoadable("com.yandex.mobile.ads.interstitial.InterstitialAd")) return null
        val adapterConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.YANDEX, AdFormat.INTERSTITIAL)
            as InterstitialAdConfig2
        // Searches adRef for an InterstitialAd using the md from the adapter config and falls back
        // to adRef itself when none is found.
        return ReflectionSearch.findInstanceCached(
            AdObjectType.YANDEX_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            adNetworkParams.adRef,
            adapterConfig.obj.md
        ) ?: adNetworkParams.adRef
    }

    override fun createLoader(): Nothing? {
        return null
    }

}
