/*
 * Supplies the banner ad object: under MAX mediation it searches the ad reference by reflection
 * for an AppLovinAdView, under any other mediator it returns the reference itself; the adapter is
 * a BannerAdapter over the same params, and no loader is made.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.adview.AppLovinAdView

internal class AppLovinBannerAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createAdObject(): Any? = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
        AdSdk.MAX -> getAppLovinBannerAd()
        else -> adNetworkParams.adRef
    }

    override fun createAdapter(): BannerAdapter {
        return BannerAdapter(adNetworkParams)
    }

    override fun createLoader(): Nothing? = null

    private fun getAppLovinBannerAd(): Any? {
        // Without a loadable AppLovinAdView class the result is null, and the config cast below is
        // never reached.
        return if (AdUtils.isClassLoadable("com.applovin.adview.AppLovinAdView")) {
            val adapterConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(
                AdSdk.APPLOVIN,
                AdFormat.BANNER
            ) as BannerConfig5

            ReflectionSearch.findInstanceCached(
                AdObjectType.APPLOVIN_BANNER_OBJECT,
                AppLovinAdView::class.java,
                adNetworkParams.adRef,
                adapterConfig.webViewDetails.md
            )
        } else {
            return null
        }
    }
}
