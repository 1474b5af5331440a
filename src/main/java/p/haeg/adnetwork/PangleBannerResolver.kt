/*
 * Finds the Pangle PAGBannerAd inside a mediated banner and pairs it with a PangleBannerAdapter;
 * no loader is created. AdMob and GAM share one path and MAX uses another. Both search adRef by
 * reflection, but they read different offset details, googleObject or maxObject, from the same
 * Pangle BANNER config. For other mediators, adRef is returned unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

public class PangleBannerResolver(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createAdapter(): PangleBannerAdapter {
        return PangleBannerAdapter(adNetworkParams)
    }

    /**
     * The mediator decides which config entry locates the banner. For example, MAX reads
     * maxObject.md, while GAM reads googleObject.md.
     */
    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM -> resolveAdMobBanner()

            AdSdk.MAX -> resolveMaxBanner()
            else -> adNetworkParams.adRef
        }
    }

    override fun createLoader(): Nothing? {
        return null
    }

    private fun resolveAdMobBanner(): Any? {
        // Each path checks the Pangle class first and returns null instead of failing when the SDK
        // is not bundled.
        if (!AdUtils.isClassLoadable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) return null
        // Uses the uncached findInstanceOrNull, unlike the cached lookups in the rewarded
        // resolvers.
        return ReflectionSearch.findInstanceOrNull(
            PAGBannerAd::class.java,
            adNetworkParams.adRef,
            getPangleBannerConfig().googleObject.md
        )
    }

    private fun resolveMaxBanner(): Any? {
        if (!AdUtils.isClassLoadable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) return null
        return ReflectionSearch.findInstanceOrNull(
            PAGBannerAd::class.java,
            adNetworkParams.adRef,
            getPangleBannerConfig().maxObject.md
        )
    }

    /**
     * The BANNER adapter object for Pangle is expected to be a BannerConfig6. Both offset
     * lookups read from it.
     */
    private fun getPangleBannerConfig(): BannerConfig6 {
        return AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.PANGLE,
            AdFormat.BANNER
        ) as BannerConfig6
    }
}
