/*
 * Supplies the Chartboost rewarded ad object according to which mediator delivered it. AdMob, GAM,
 * AdMost and Gravite get an object built from the ad reference with the configured depth. MAX
 * first records its bid response on the params, and any other mediator gets the raw ad reference.
 * The controller comes from ChartboostRewardedFactory, and no loader is made.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class ChartboostRewardedAdNetwork(
    val adNetworkParams: AdNetworkParams
) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE ->
                ChartboostAdFinder.createFullScreenAd(
                    adNetworkParams.adRef,
                    getChartboostConfig()
                        ?.adObjectConfig?.md
                )

            AdSdk.MAX -> resolveMaxAdData()
            else -> adNetworkParams.adRef
        }

    /**
     * This sets isActive and extraData from the bid response as a side effect. The returned object
     * is built the same way whether or not a response was found.
     */
    private fun resolveMaxAdData(): Any? {
        val chartboostRewardedAd =
            MaxAdHelper.getBidResponse(adNetworkParams.adRef)
        chartboostRewardedAd?.also {
            adNetworkParams.isActive = true
            adNetworkParams.extraData = it
        } ?: run {
            adNetworkParams.isActive = false
            adNetworkParams.extraData = null
        }
        return ChartboostAdFinder.createFullScreenAd(
            adNetworkParams.adRef,
            getChartboostConfig()
                ?.adObjectConfig?.md
        )
    }

    /**
     * A missing or other-typed registry entry gives null, so the builder receives a null depth.
     */
    private fun getChartboostConfig(): ChartboostRewardedAdapter? =
        AdSdkManager2.getDefaultInstance()
            .getAdapterObject(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED
            ) as? ChartboostRewardedAdapter

    override fun createAdapter(): AdController =
        ChartboostRewardedFactory().create(adNetworkParams)

    override fun createLoader(): Nothing? = null
}
