/*
 * Connects a Prebid interstitial to the SDK's ad pipeline. The constructor builds a feature flow
 * for the PREBID SDK and the interstitial format, attaches the ad with an HtmlDataEnricher, and
 * registers the ad's data provider as a signal. Player configs and the network config both come
 * from one PrebidConfigHolder, which is reloaded after each base load. On ad load, the MRAID
 * WebView is searched for asynchronously and stored in the ad state once it is found.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
            presentationAdFormat = AdFormat.INTERSTITIAL,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.placementId,
            playerMuter = EmptyDataListener()
        )
    ),
    false
), PlayerConfigProvider {

    private val playerHelper = PrebidConfigHolder(adNetworkParams)

    init {
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            HtmlDataEnricher()
        )
        adController.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase = playerHelper.getPlayerConfig(adDataType, playerConfigOwner)

    override fun load() {
        super.load()
        // reset runs after the base load, so the config holder is reloaded on every load call.
        reset()
    }

    override fun onAdLoaded(data: Any?) {
        super.onAdLoaded(data)
        // The search runs only when the config supplies WebView details; their md value steers the
        // reflective lookup, and results that are not a WebView are dropped.
        configSource.wv?.let { webViewDetails ->
            ReflectionSearch.findInstanceAsync(
                AdObjectType.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                data,
                webViewDetails.md
            ) { (it as? WebView)?.let { adState.setWebView(it) } }
        }
    }

    override val configSource: AdNetworkConfig8 get() = playerHelper.configSource

    override fun attachAd(ad: Any?, mediationInfo: AdInstanceInfo?) {
        // Without an InAppBidding instance no wrapper is built, and adHandler becomes null.
        // adNetworkParams.ad must be a MediationInfo, or the cast throws ClassCastException.
        val prebidAdObject = adNetworkParams.inAppBidding?.let { inAppBidding ->
            val adActivities = displayActivityClassNames
            PrebidAdWrapper(
                inAppBidding = inAppBidding,
                adActivityClassNames = adActivities,
                dataExtractor = adNetworkParams.ad as MediationInfo,
                mediatorExtraData = mediationInfo,
                nativeFormatClass = null,
                eventBus = eventDispatcher
            )
        }
        adHandler = prebidAdObject
    }

    fun reset() {
        playerHelper.reload()
    }

}
