/*
 * Accepts the ad view for Prebid ads only while the ad data type is still unknown. It looks up a
 * Prebid ID on the view object and hands the view with that ID to handleAdView.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

internal class PrebidAdapter(adNetworkParams: AdNetworkParams) : BasePrebidAdapter(adNetworkParams) {
    override fun setAdView(adView: WeakReference<Any>) {
        // Any exception inside is discarded, so a failed lookup ends the call silently.
        try {
            adView.takeIf {
                adDataType == AdDataType.UNKNOWN
            }?.let { widHolder ->
                widHolder.get()?.let { widValue ->
                    val existingKey = when (adNetworkParams.mediatorExtraData.sdk) {
                            AdSdk.MAX -> {
                                extractPrebidValue(widValue, "PrebidMaxMediationAdapterExtraResponseId")
                            }
                            else -> {
                                getPrebidBundleValue(widValue, "PrebidInterstitialAdapterExtraId")
                            }
                        }

                    // When no ID is found, the view is ignored.
                    existingKey?.let { key ->
                        handleAdView(adView = adView, uuid = key)
                    }
                }
            }
        } catch (_: Exception) {
        }
    }
}
