/*
 * Base for banner adapters. The companion builds a banner-format FeatureFlowController from the
 * network params and the given AdSdk, and AdBase receives it at construction. The init block then
 * attaches the ad. On resume, stop and destroy, the adapter calls the registered network
 * protocol's onAdBlockedCleanCache for this ad. Because createController runs before the instance
 * exists, it may use only its arguments.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

abstract class AdQualityBannerAdapter(
    val adQualityProperties: AdQualityAdNetworkProperties?,
    customAdNetwork: AdSdk,
    adNetworkParams: AdNetworkParams,
    isNativeAndroidView: Boolean,
) : AdBase(
    adNetworkParams,
    createController(adNetworkParams, customAdNetwork),
    isNativeAndroidView
) {

    init {
        // Runs after AdBase is constructed, so the controller already exists. The last two
        // arguments are passed as null.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun onResume() {
        super.onResume()
        cleanCacheOnBlock()
    }

    override fun onStop() {
        super.onStop()
        cleanCacheOnBlock()
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // The web view is handed to the ad's session only when the ad loads and properties exist.
        adQualityProperties?.webViewRef?.let { adState.setWebView(it) }
    }

    override fun onDestroyHook() {
        cleanCacheOnBlock()
    }

    /**
     * The protocol is looked up in AdSdkManager's map by the properties' ad network. Nothing
     * happens if the mediator has no adRef, the properties are null, or no protocol is registered.
     * It is called from resume, stop and destroy, so it can run several times for the same ad.
     */
    private fun cleanCacheOnBlock() {

        adNetworkParams.mediatorExtraData.adRef?.let { adObject ->
            adQualityProperties?.let { adNetworkProperties ->
                val adNetworkProtocol: AdQualityAdNetworkProtocol? =
                    AdSdkManager.instance.adNetworkProtocols[adNetworkProperties.adNetwork]
                adNetworkProtocol?.onAdBlockedCleanCache(
                    adNetworkProperties.mediationAdUnitId,
                    AdFormat.BANNER,
                    adObject,
                    adNetworkProperties.adNetworkUnitId,
                    adNetworkProperties.creativeId
                )
            }
        }
    }

    companion object Factory {
        private fun createController(
            adNetworkParams: AdNetworkParams,
            customAdNetwork: AdSdk,
        ): FeatureFlowController {
            // The banner flow gets no display-activity class names and no player muter, and its
            // mediation SDK comes from mediatorExtraData.sdk.
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = customAdNetwork,
                displayActivityClassNameList = emptyList(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.sdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = null,
            )
            return FeatureFlowController(featuresParams)
        }
    }
}
