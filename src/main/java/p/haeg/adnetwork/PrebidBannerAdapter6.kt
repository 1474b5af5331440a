/*
 * Adapts Prebid banner ads for tracking. The controller is built with a feature flow for PREBID
 * banners, and it delegates player config and config source to a PrebidConfigHolder. When
 * constructed, it runs verification and then registers the ad's data provider. initAdAdapter wraps
 * in-app bidding data into the ad source that extractJson reads. extractAd hands the ad's WebView
 * to the tracker, found either in the view tree or by an asynchronous reflection search.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class PrebidBannerAdapter6 internal constructor(adNetworkParams: AdNetworkParams) :
        BaseAdController2(
                adNetworkParams,
                FeatureFlowController(
                        FeaturesParams(
                                adNetworkParams.eventBus,
                                adNetworkParams.scope,
                                AdSdk.PREBID,
                                emptyList(),
                                AdFormat.BANNER,
                                adNetworkParams.mediatorExtraData.mediatorSdk,
                                adNetworkParams.mediatorExtraData.placementId,
                                EmptyDataListener()
                        )
                ),
                false
        ), PlayerConfigProvider {

    /**
     * Owns the Prebid configuration that configSource and getPlayerConfig both read, and
     * reloadConfig refreshes it.
     */
    internal val delegate = PrebidConfigHolder(adNetworkParams)

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? {
        return delegate.getPlayerConfig(adDataType, playerConfigOwner)
    }

    /**
     * processVerification runs before addSignal so the handler is configured before it receives the ad data
     * provider.
     */
    init {
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        adHandler.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun load() {
        super.load()
        // The delegate's configuration is reloaded after every base load, following the parent's
        // load steps.
        reloadConfig()
    }

    override fun initAdAdapter(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // adSource stays null without in-app bidding data. The ad on the params must be a
        // MediationInfo here, or the cast throws.
        adSource = adNetworkParams.inAppBidding?.let {
            PrebidAdWrapper(
                    it,
                    null,
                    dataExtractor = adNetworkParams.ad as MediationInfo,
                    mediatorExtraData = mediatorExtraData,
                    nativeFormatClass = AdType2.NATIVE_BANNER_AD,
                    eventBus = eventDispatcher,
            )
        }
    }

    /**
     * Returns null when adSource is null, which happens when initAdAdapter found no in-app bidding
     * data.
     */
    override fun extractJson(data: Any): JSONObject? = (adSource?.getAdViewWrapper()?.getData() as? JSONObject)

    override fun extractAd(data: Any?, adContent: String?): Any? {
        // The view-tree search needs data to be a ViewGroup. For any other data, or when no
        // WebView is found, the reflection search runs instead, and only when the config has a wv
        // entry.
        WebUtils.findWebViewIn(data as? ViewGroup)?.let { webView ->
            adTracker.setWebView(webView)
        } ?: run {
            // No WebView found directly in the view tree, search the ad object instead
            configSource.wv?.let { webViewConfig ->
                ReflectionSearch.findInstanceAsync(
                        AdObjectType.PREBID_GAM_BANNER_JSON_WEBVIEW,
                        WebView::class.java,
                        MediationObjectFactory.instance.resolveAdapterObject(adNetworkParams),
                        webViewConfig.md,
                ) {
                    // This callback can run after extractAd has already returned data unchanged,
                    // so the tracker may receive its WebView later.
                    adTracker.setWebView(it)
                }
            }
        }
        return data
    }

    override fun extractAdObject(data: Any?): Any? = null

    override val configSource: AdNetworkConfig8 get() = delegate.configSource

    fun reloadConfig() = delegate.reload()
}
