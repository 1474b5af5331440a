/*
 * Builds the ad controller for a Prebid interstitial. It wraps the params in a PrebidAdapter,
 * stores it back on the params, and attaches any resolved mediation ad view. It then picks
 * reference ids by creative data type and mediator. VAST creatives get a video ad controller;
 * anything else gets the MRAID-style adapter, with a warning log.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

class PrebidInterstitialNetworkFactory : AdFactory2 {
    override fun create(adNetworkParams: AdNetworkParams): AdController {
        val prebidAdapter = PrebidAdapter(adNetworkParams)
        adNetworkParams.ad = prebidAdapter

        MediationObjectFactory.resolveAdapterObject(adNetworkParams)?.let {
            // Held weakly, so the adapter does not keep the mediation object from being
            // garbage-collected.
            prebidAdapter?.setAdView(WeakReference<Any>(it))
        }

        val adType =  prebidAdapter!!.adDataType
        val config = selectConfig(adNetworkParams, adType)

        // The branch follows isVast while the ids follow adDataType, so for example an MRAID
        // creative gets PrebidInterstitialAdapter5 with the MRAID ids.
        return if (prebidAdapter.isVast()) PrebidInterstitialVideoAd(adNetworkParams, config)
        else {
            MibeFenLog.warn("PrebidMediationInterstitialMraidAdNetwork")
            PrebidInterstitialAdapter5(adNetworkParams, config)
        }
    }

    /**
     * Only ADMOB and MAX mediators have MRAID ids; any other mediator gets default params.
     */
    fun mraidConfig(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG
            )
            AdSdk.MAX -> PrebidMediationRefIdParams(
                AdObjectType.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW,
                AdObjectType.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG
            )
            else -> {
                PrebidMediationRefIdParams()
            }
        }

    /**
     * Unlike the MRAID ids, VAST adds a third ExoPlayer reference for the video player.
     */
    fun vastConfig(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
                AdObjectType.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER
            )
            AdSdk.MAX -> PrebidMediationRefIdParams(
                AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
                AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_DIALOG,
                AdObjectType.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER
            )
            else -> {
                PrebidMediationRefIdParams()
            }
        }


    /**
     * For example, a VAST creative under MAX yields the MAX VAST WebView, dialog and ExoPlayer
     * ids; a data type other than MRAID or VAST gets default params.
     */
    fun selectConfig(adNetworkParams: AdNetworkParams, adDataType: AdDataType): PrebidMediationRefIdParams =
        when (adDataType) {
            AdDataType.MRAID -> mraidConfig(adNetworkParams)
            AdDataType.VAST -> vastConfig(adNetworkParams)
            else -> {
                PrebidMediationRefIdParams()
            }
        }
}
