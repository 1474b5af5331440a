/*
 * Builds the data reader for a Chartboost interstitial and stores it on the params. It then picks
 * one of three controller classes from the data type that reader reports.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Picks the Chartboost interstitial controller by the type of the ad's data, as
 * ChartboostRewardedFactory does for rewarded ads; the parsed data is left on the params for the
 * controller.
 */
internal class AdRendererFactory {
    fun createRenderer(adNetworkParams: AdNetworkParams): AdController {
        // A bid response found by the mediation wins; otherwise the Chartboost ad itself is read.
        val adData: BaseAdInfo<Any> = if (adNetworkParams.isActive) {
            // The bid parser reads the params' extraData, not the ad reference. It holds that data
            // weakly, so the reader does not keep it alive.
            BidResponseParser().also { it.setAdView(WeakReference(adNetworkParams.extraData)) }
        } else {
            // Cast without a check, so a config of another type throws.
            val config = AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL) as InterstitialConfig7
            ChartboostAdData(config).also { it.setAdView(WeakReference(adNetworkParams.adRef)) }
        }
        // Stored before the controller is built, since each controller is given only the params.
        adNetworkParams.ad = adData
        // For example, a reader reporting VAST yields ChartboostInterstitialAd2, and JSON yields
        // ChartboostInterstitialAd. Any other type falls to the Mraid variant.
        return when (adData.getAdDataType()) {
            AdDataType.VAST -> ChartboostInterstitialAd2(adNetworkParams)
            AdDataType.JSON -> ChartboostInterstitialAd(adNetworkParams)
            else -> ChartboostInterstitialAd.Mraid(adNetworkParams)
        }
    }
}
