package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

abstract class AdQualityBannerAdapter(
    val properties: AdQualityAdNetworkProperties?,
    customAdNetwork: AdSdk,
    adNetworkParams: AdNetworkParams,
    isNativeAndroidView: Boolean
) : AdNetworkAdapter(
    adNetworkParams = adNetworkParams,
    adapterParams = createParams(adNetworkParams, customAdNetwork),
    isNativeAndroidView = isNativeAndroidView
) {
    companion object {
        private fun createParams(adNetworkParams: AdNetworkParams, customAdNetwork: AdSdk): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adNetwork = customAdNetwork,
                    adFormat = AdFormat.BANNER,
                    displayActivityClassNames = emptyList(),
                    requestedAdNetwork = adNetworkParams.mediatorExtraData.mediatorSdk,
                    requestedPlacementId = adNetworkParams.mediatorExtraData.placementId,
                    dataListener = null
                )
            )
        }
    }

    init {
        // Verification starts at construction, using the ad reference and mediator info passed in.
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onActivityAttached(activity: Activity) {
        super.onActivityAttached(activity)
        // The cache is cleared both when the activity attaches and when it detaches, and again on
        // every refresh.
        cleanCache()
    }

    override fun onActivityDetached(activity: Activity) {
        super.onActivityDetached(activity)
        cleanCache()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Runs after super.onAdLoaded; with no properties or no WebView reference nothing is
        // prepared.
        properties?.webViewRef?.let { WebViewHelper.prepareWebView(it) }
    }

    override fun onRefreshHook() {
        cleanCache()
    }

    /**
     * Does nothing unless an ad object is present, properties exist and a protocol is registered
     * for that network.
     */
    fun cleanCache() {
        val adState = adController.adState.adObject
        if (adState != null) {
            val container = properties
            if (container != null) {

                val protocol =
                    AdQualityProtocolRegistry.instance.protocols[container.adNetwork] as AdQualityAdNetworkProtocol?

                protocol?.onAdBlockedCleanCache(
                    container.mediationAdUnitId,
                    AdFormat.BANNER,
                    adState,
                    container.adNetworkUnitId,
                    container.creativeId
                )
            }
        }


    }
}
