/*
 * Builds the interstitial bridge for one ad. It fetches the Bigo interstitial adapter object and
 * wraps it in a payload chosen by the params' active flag. It stores that payload on the params,
 * then picks a bridge class from the payload's data type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BigoAdapterFactory : AdFactory2 {

    override fun create(adNetworkParams: AdNetworkParams): AdBridge {
        val mAd = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL) as BigoInterstitialAdapter2
        // Active params use extraData as the ad view. Inactive ones get a response wrapper
        // carrying the VAST and MRAID object types and use adRef.
        val adData = if (adNetworkParams.isActive) {
            AdPayload2(AdFormat.INTERSTITIAL, mAd).also { it.setAdView(WeakReference(adNetworkParams.extraData)) }
        } else {
            BigoAdResponseData(
                AdFormat.INTERSTITIAL, mAd,
                BigoRefIdParams(
                    AdObjectType.BIGO_INTERSTITIAL_VAST_DATA,
                    AdObjectType.BIGO_INTERSTITIAL_MRAID_DATA
                )
            ).also { it.setAdView(WeakReference(adNetworkParams.adRef)) }
        }

        adNetworkParams.ad = adData

        // Any data type other than VAST or JSON falls through to BigoInterstitialAdapter3.
        val adBridge = when (adData.getAdDataType()) {
            AdDataType.VAST -> BigoInterstitialAdapter4(adNetworkParams)
            AdDataType.JSON -> BigoInterstitialAdapter5(adNetworkParams)
            else -> {
                BigoInterstitialAdapter3(adNetworkParams)
            }
        }
        return adBridge
    }
}
