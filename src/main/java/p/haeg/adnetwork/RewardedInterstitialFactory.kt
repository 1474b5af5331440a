/*
 * Validates the mediation parameters for a rewarded interstitial, then hands creation to
 * AdapterFactory2 after setting the placement type and format.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class RewardedInterstitialFactory {

    companion object {

        @Throws(SdkException::class)
        fun create(mediationParams: MediationParams): AdAdapter {
            // Only AdMob and GAM are accepted, and each needs a non-null adListener. A missing
            // listener or any other mediation throws SdkException before mediationParams is
            // changed.
            val adPlacementType = when (mediationParams.mediation) {
                AdSdk.ADMOB -> {
                    mediationParams.adListener.takeIf { it != null }
                        ?: throw SdkException("AdMob Rewarded Ad Integration must have 'RewardedInterstitialAdLoadCallback' listener")
                    AdPlacementType.ADMOB_REWARDED_INTERSTITIAL_AD
                }

                AdSdk.GAM -> {
                    mediationParams.adListener.takeIf { it != null }
                        ?: throw SdkException("GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener")
                    AdPlacementType.GAM_REWARDED_INTERSTITIAL_AD
                }

                else -> throw SdkException("Unsupported Mediation: ${mediationParams.mediation}")
            }
            // The params object is changed in place, so the caller's instance carries the new
            // state and format.
            mediationParams.state = adPlacementType
            mediationParams.adFormat = AdFormat.REWARDED_INTERSTITIAL
            return AdapterFactory2.createAdapter(mediationParams)
        }
    }
}
