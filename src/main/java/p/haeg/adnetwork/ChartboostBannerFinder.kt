/*
 * Finds the Chartboost banner object behind an ad reference, choosing the search by mediation SDK.
 * Under GAM it searches for a FrameLayout; under AdMob it searches for a Banner, first directly
 * and then through an Adapter; any other SDK gets adRef back unchanged. Each search depth is read
 * from the banner config on every call.
 */
package p.haeg.adnetwork

import android.widget.FrameLayout
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.chartboost.sdk.ads.Banner
import com.google.android.gms.ads.mediation.Adapter
import p.haeg.adnetwork.AdUtils.isClassLoadable
import p.haeg.adnetwork.ReflectionSearch.findInstanceOrNull
import p.haeg.adnetwork.ReflectionSearch.findInstanceCached

internal class ChartboostBannerFinder(
    val adNetworkParams: AdNetworkParams,
) : BaseAdapter() {
    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun createAdapter(): ChartboostBannerAdBridge = ChartboostBannerAdBridge(adNetworkParams)
    override fun createLoader() = null

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediationSdk) {
            AdSdk.GAM -> findGamBanner()
            AdSdk.ADMOB -> findChartboostBanner()
            else -> adNetworkParams.adRef

        }
    }

    private fun findChartboostBanner(): Any? {
        if (isClassLoadable("com.chartboost.sdk.ads.Banner")) {
            val data = adNetworkParams.adRef
            val cViewConfig = getBannerConfig().cviewConfig
            // Searches adRef for a Banner first; if none is found, it finds the Adapter (cached
            // under its own type) and searches that Adapter for the Banner at the aCviewConfig
            // depth.
            return findInstanceOrNull(Banner::class.java, data, cViewConfig.md)
                ?: findInstanceCached(
                    AdObjectType.CHARTBOOST_BANNER_ADMOB_DATA_OBJ,
                    Adapter::class.java,
                    adNetworkParams.adRef,
                    getBannerConfig().aCvConfig.md

                ).run {
                    findInstanceOrNull(Banner::class.java, this, getBannerConfig().aCviewConfig.md)
                }
        }
        // If the Banner class cannot load, AdMob-mediated ads yield null rather than adRef.
        return null
    }

    private fun findGamBanner(): Any? {
        return findInstanceOrNull(FrameLayout::class.java, adNetworkParams.adRef, getBannerConfig().gObjConfig.md)
    }

    /**
     * The hard cast expects the CHARTBOOST/BANNER entry to be an AdViewConfig.
     */
    private fun getBannerConfig(): AdViewConfig =
        AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.BANNER) as AdViewConfig

}
