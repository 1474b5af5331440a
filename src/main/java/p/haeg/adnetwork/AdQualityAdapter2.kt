/*
 * Base banner controller for a custom ad network that carries ad quality properties. Its feature
 * flow is built before the superclass exists, and ad verification starts in the constructor.
 * Resume, pause and the destroy hook each ask the network's registered protocol to clear its cache
 * of blocked ads for this banner.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

abstract class AdQualityAdapter2(
    private val adNetworkProperties: AdQualityAdNetworkProperties?,
    customAdNetwork: AdSdk,
    adNetworkParams: AdNetworkParams,
    isNativeAndroidView: Boolean,
) : BaseAdController2(
    adNetworkParams,
    buildAdNetwork(adNetworkParams, customAdNetwork),
    isNativeAndroidView
) {

    init {
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAd(view: Any?, adContent: String?): Any? {
        // The view and content arguments are not read. Only a web view from the properties goes to
        // the tracker, and the result comes from the params' ad.
        adNetworkProperties?.webViewRef?.let {
            adTracker.setWebView(it)
        }
        return adNetworkParams.ad?.getData()
    }

    override fun onResume() {
        super.onResume()
        cleanBlockedAdCache()
    }

    override fun onDestroyHook() {
        cleanBlockedAdCache()
    }

    fun getAdQualityProperties(): AdQualityAdNetworkProperties? {
        return adNetworkProperties
    }

    fun cleanBlockedAdCache() {
        val adRef = adNetworkParams.mediatorExtraData.adRef
        // Nothing is cleaned without an ad reference and properties, and nothing happens when no
        // protocol is registered for the ad network.
        if (null != adRef && adNetworkProperties != null) {
            (AdSdkManager.instance.adNetworkProtocols.get(adNetworkProperties.adNetwork) as AdQualityAdNetworkProtocol?)?.onAdBlockedCleanCache(
                adNetworkProperties.mediationAdUnitId,
                AdFormat.BANNER,
                adRef,
                adNetworkProperties.adNetworkUnitId,
                adNetworkProperties.creativeId
            )
        }
    }

    override fun pause() {
        super.pause()
        cleanBlockedAdCache()
    }

    companion object {
        /**
         * This lives in the companion because it is evaluated as a superclass constructor
         * argument, before instance members exist. The flow gets an empty display activity list
         * and no player muter.
         */
        private fun buildAdNetwork(
            adNetworkParams: AdNetworkParams,
            customAdNetwork: AdSdk,
        ): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = customAdNetwork,
                    displayActivityClassNameList = listOf(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = null,
                )
            )
        }
    }
}
