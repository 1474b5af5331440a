/*
 * Reads a Prebid extra id from a mediated ad view and passes it to handleAdView, but only while
 * adDataType is still UNKNOWN.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

internal class PrebidAdapterExtraResolver(adNetworkParams: AdNetworkParams) :
    BasePrebidAdapter(adNetworkParams) {
    override fun setAdView(adView: WeakReference<Any>) {
        // Any exception from the lookups or from handleAdView is caught and dropped, so setAdView
        // never throws.
        try {
            if (adDataType == AdDataType.UNKNOWN) {
                // MAX mediation reads a response id with extractPrebidValue; every other mediator
                // reads a bundle value under a rewarded-adapter key.
                val extraId = adView.get()?.let { view ->
                    when (adNetworkParams.mediatorExtraData.sdk) {
                        AdSdk.MAX -> extractPrebidValue(
                            view,
                            "PrebidMaxMediationAdapterExtraResponseId"
                        )

                        else -> getPrebidBundleValue(view, "PrebidRewardedAdapterExtraId")
                    }
                }
                // A null view or a missing id skips handleAdView.
                extraId?.let { handleAdView(adView, it) }
            }
        } catch (e: Exception) {
        }
    }
}
