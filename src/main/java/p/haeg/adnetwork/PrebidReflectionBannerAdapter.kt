/*
 * Adapts a banner from a header bidding SDK whose WebView is located by reflection. Player
 * configuration and the config source both come from one PrebidConfigHolder, which is reloaded
 * after each base load. On ad load, if the config has a wv entry, the loaded view is searched
 * asynchronously for a WebView, which is then handed to the ad state. attachAd sets adHandler only
 * when in-app bidding is present.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.AdSdk

internal class PrebidReflectionBannerAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionParams: PrebidMediationRefIdParams,
) : AdBase(adNetworkParams, createFlowController(adNetworkParams), false), PlayerConfigProvider {

    /**
     * One holder serves getPlayerConfig, configSource and releaseResources, so all three act on
     * the same object.
     */
    private val playerConfigFactory = PrebidConfigHolder(adNetworkParams)

    init {
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            HtmlDataEnricher()
        )
    }

    companion object {
        private fun createFlowController(adNetworkParams: AdNetworkParams): FeatureFlowController {
            // The controller gets an empty activity list and an EmptyDataListener as its muter.
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = listOf(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.sdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = EmptyDataListener()
            )
            return FeatureFlowController(
                featuresParams = featuresParams
            )
        }
    }

    override fun getPlayerConfig(
        dataType: AdDataType,
        ownerResolver: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerConfigFactory.getPlayerConfig(dataType, ownerResolver)
    }

    override fun load() {
        super.load()
        // The holder is reloaded after the base load on every load call.
        releaseResources()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Nothing is searched when the config has no wv entry. The state object is read before the
        // async search, so the callback updates that object. A result that is not a WebView is
        // ignored.
        configSource.wv?.let { config ->
            val state = adState
            ReflectionSearch.findInstanceAsync(
                reflectionParams.webView,
                WebView::class.java,
                adNetworkView,
                config.md
            ) {
                (it as? WebView)?.let { state.setWebView(it) }
            }
        }
    }

    override fun attachAd(
        adView: Any?,
        mediatorExtraData: AdInstanceInfo?
    ) {
        // Without in-app bidding, adHandler becomes null and replaces any earlier handler.
        adHandler = adNetworkParams.inAppBidding?.let { handler ->
            PrebidAdWrapper(
                inAppBidding = handler,
                adActivityClassNames = null,
                dataExtractor = PrebidMediationExtractor(adNetworkParams),
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = null,
                eventBus = eventDispatcher
            )
        }
    }

    /**
     * Read from the holder on every access instead of being stored.
     */
    override val configSource: AdNetworkConfig8 get() {
        return playerConfigFactory.configSource
    }

    private fun releaseResources() {
        playerConfigFactory.reload()
    }

}
