/*
 * Connects a Prebid banner to the ad pipeline. The superclass gets a Prebid banner feature
 * controller with no display activities. Player config and the config source are delegated to a
 * PrebidConfigHolder. Construction attaches the ad reference with an HTML enricher and adds the
 * ad's data provider as a signal. load reloads the holder's config after the base load. After a
 * successful load, the ad view is searched asynchronously for a WebView, which is handed to
 * adState.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter3(adNetworkParams: AdNetworkParams) : AdBase(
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
    ), false
),
    PlayerConfigProvider {

    private val playerConfigResolver = PrebidConfigHolder(adNetworkParams)

    override fun getPlayerConfig(
        adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return playerConfigResolver.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override val configSource: AdNetworkConfig8
        get() = playerConfigResolver.configSource

    init {
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            HtmlDataEnricher()
        )
        adController.addSignal(adNetworkParams.ad?.adDataProvider)
    }


    override fun load() {
        super.load()
        reloadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The search runs only if the config source has a wv entry, and that entry's md value is
        // passed to the search.
        configSource?.wv?.let { wv ->
            ReflectionSearch.findInstanceAsync(
                AdObjectType.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                wv.md,
                adState::setWebView
            )
        }
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // adHandler becomes null when inAppBidding is absent. The ad must be a MediationInfo,
        // because the cast throws otherwise.
        adHandler = adNetworkParams.inAppBidding?.let {
            PrebidAdWrapper(
                it,
                null,
                adNetworkParams.ad as MediationInfo,
                mediatorExtraData,
                null,
                eventDispatcher
            )
        }
    }

    fun reloadConfig() {
        playerConfigResolver.reload()
    }

}
