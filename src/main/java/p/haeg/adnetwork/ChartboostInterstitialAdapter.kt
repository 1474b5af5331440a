/*
 * Supplies the objects for Chartboost interstitials: its params, no loader, a renderer from
 * AdRendererFactory, and an ad object chosen by mediation SDK. For AdMob, GAM, AdMost and Gravite
 * the ad is searched out of adRef with the configured md. MAX does the same search but first
 * records the bid response in the params. Any other SDK gets adRef itself.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class ChartboostInterstitialAdapter(val adNetworkParams: AdNetworkParams) : BaseAdapter() {
    override fun getParams() = adNetworkParams


    override fun createLoader(): Nothing? = null

    override fun createAdapter(): AdController {
        return AdRendererFactory().createRenderer(adNetworkParams)
    }

    override fun createAdObject(): Any? {
            val sdk = adNetworkParams.mediatorExtraData.mediationSdk

            return when (sdk) {
                AdSdk.ADMOB,
                AdSdk.GAM,
                AdSdk.ADMOST,
                AdSdk.GRAVITE -> {
                    ChartboostAdFinder.createFullScreenAd(
                        adNetworkParams.adRef,
                        chartboostConfig?.adObjectConfig?.md
                    )
                }

                AdSdk.MAX -> maxAdObject

                else -> adNetworkParams.adRef
            }
        }
    /**
     * Marks params active and stores the bid response when one exists, otherwise clears both,
     * before the same search as the other mediators.
     */
    private val maxAdObject: Any?
        get() {
            val mediatorExtraData = MaxAdHelper.getBidResponse(adNetworkParams.adRef)?.takeIf {
                adNetworkParams.isActive = true
                adNetworkParams.extraData = it

                true
            }
            if (mediatorExtraData == null) {
                adNetworkParams.isActive = false
                adNetworkParams.extraData = null
            }
            return ChartboostAdFinder.createFullScreenAd(
                adNetworkParams.adRef,
                chartboostConfig?.adObjectConfig?.md
            )
        }
    /**
     * Read from the SDK manager on each access; null when the registered object is not an
     * InterstitialConfig7.
     */
    private val chartboostConfig: InterstitialConfig7?
        get() = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.CHARTBOOST,
            AdFormat.INTERSTITIAL
        ) as? InterstitialConfig7
}
