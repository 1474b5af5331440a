/*
 * Resolves the Yandex BannerAdView that a mediated banner wraps. AdMob and GAM go straight to a
 * cached reflective search of the ad reference, and MAX first parses its response, then runs the
 * same search. Other mediators return the reference itself. If the search finds nothing, the ad
 * reference is returned instead, but a missing Yandex class yields null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdView

class YandexBannerAdapter(private val adNetworkParams: AdNetworkParams) : BaseAdapter() {

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): AdController = AdLoaderFactory().create(adNetworkParams)

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM -> getBannerAdView()

            AdSdk.MAX -> getValidatedBannerView()

            else -> adNetworkParams.adRef
        }

    private fun getValidatedBannerView(): Any? {
        // Parsing runs before the search, so the MAX response is handled even when the Yandex
        // class is absent.
        MaxSdkHelper.parseResponse(adNetworkParams)
        return getBannerAdView()
    }

    private fun getBannerAdView(): Any? {
        val yandexClassName = "com.yandex.mobile.ads.banner.BannerAdView"
        if (!AdUtils.isClassLoadable(yandexClassName)) return null
        // Requires the Yandex banner adapter object to be a BannerAdConfig2; anything else, null
        // included, makes the cast throw.
        val adConfigHolder = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.YANDEX, AdFormat.BANNER) as BannerAdConfig2
        return ReflectionSearch.findInstanceCached(
            AdObjectType.YANDEX_BANNER_STRUCTURE_DATA,
            BannerAdView::class.java,
            adNetworkParams.adRef,
            adConfigHolder.obj.md
        ) ?: adNetworkParams.adRef
    }

    override fun createLoader(): Nothing? = null
}
