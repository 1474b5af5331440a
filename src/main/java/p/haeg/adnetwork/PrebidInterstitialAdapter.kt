package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Prebid interstitial adapter whose display activity is the Google Mobile Ads AdActivity.
 */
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
            adSdkNetwork = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.placementId,
            playerMuter = EmptyDataListener()
        )
    ),
    false
), ReflectionAdapterContract {

    private val playerHelper = PlayerConfigResolver(adNetworkParams)

    init {
        initAdNetwork(
            adNetworkParams.adNetworkListener,
            adNetworkParams.mediatorExtraData,
            null,
            AdNetworkInitOptions()
        )
        // A null data provider passes null metadata.
        metaDataTracker.setMetaData(adNetworkParams.adDataProvider?.metaData)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase = playerHelper.getPlayerConfig(adDataType, playerConfigOwner)

    /**
     * The player config is reloaded on every load, after the base load runs.
     */
    override fun load() {
        super.load()
        reset()
    }

    override fun onAdLoaded(data: Any?) {
        super.onAdLoaded(data)
        // Without a WebView entry in the config source, no MRAID WebView search starts; when one
        // is found it is stored in the ad state.
        getConfigSource().wv?.let { webViewDetails ->
            ReflectionSearch.findInstanceAsync(
                objectId = AdObjectType.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                objectClazz = WebView::class.java,
                from = data,
                methodDetails = webViewDetails.md
            ) { adState.setWebView(it as WebView) }
        }
    }

    override fun getConfigSource() = playerHelper.configSource

    /**
     * Without in-app bidding the handler is set to null, replacing any earlier wrapper.
     */
    override fun attachAd(ad: Any?, mediationInfo: AdInfo?) {
        val prebidAdObject = adNetworkParams.inAppBidding?.let { inAppBidding ->
            val adActivities = displayActivityClassNames
            PrebidAdWrapper(
                inAppBidding = inAppBidding,
                adActivityClassNames = adActivities,
                dataExtractor = adController.adDataProvider as MediationInfo,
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
