/*
 * Builds the rewarded bridge. An active request gets an AdMobInterstitialAdapter2 holding
 * extraData; any other request gets an AdMobMraidAdapter for the rewarded JSON object, holding
 * adRef.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class RewardedAdapterFactory3 : AdFactory2 {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdBridge {
        val adapter = if (adNetworkParams.isActive) {
            AdMobInterstitialAdapter2(adNetworkParams.mediatorExtraData.getSdk()).also {
                it.setAdView(WeakReference(adNetworkParams.extraData))
            }
        } else {
            AdMobMraidAdapter(
                adNetworkParams.mediatorExtraData.getSdk(),
                AdFormat.REWARDED,
                AdObjectType.ADMOB_REWARDED_JSON,
                adNetworkParams.renderer
            ).also {
                it.setAdView(WeakReference(adNetworkParams.adRef))
            }
        }
        // The adapter is stored and refreshed before AdMobRewardedAdapter is created from the same
        // params.
        adNetworkParams.ad = adapter
        adapter.refresh()
        return AdMobRewardedAdapter(adNetworkParams)
    }
}
