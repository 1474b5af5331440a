package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Banner-format Prebid adapter; verification does not wait, and the player config comes from
 * PrebidConfigHolder.
 */
internal class PrebidPlayerAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams = adNetworkParams,
    flowVm = FeatureFlowController(
        FeaturesParam(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            formats = listOf(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            FeatureState()
        )
    ),
    false
), ReflectionAdapterContract {

    override val verificationStatus: VerificationStatus
        get() = VerificationStatus.DO_NOT_WAIT

    private val playerHelper = PrebidConfigHolder(adNetworkParams)

    init {
        // Binds the ad at construction with no ad view, since setAdObject and setActivityRef
        // ignore later objects.
        bindAd(
            ad = adNetworkParams.adRef,
            adInstanceInfo = adNetworkParams.mediatorExtraData,
            adView = null
        )
        adHandler.setAdInfo(adNetworkParams.ad?.adDataProvider)
    }

    override fun setActivityRef(activity: Activity) {
        //do nothing
    }

    override fun load() {
        // Every load also reloads the player helper through stopPlayer.
        super.load()
        stopPlayer()
    }

    override fun getConfigSource(): AdNetworkConfig8 {
        return playerHelper.configSource
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The resolved mediation object, not the passed view, is what gets reported as loaded and
        // searched for a WebView.
        val adObject = MediationObjectFactory.instance.resolveAdapterObject(adNetworkParams)
        super.onAdLoaded(adObject)
        // The WebView search runs only when the config source defines a wv entry, and its result
        // goes to the session controller.
        getConfigSource().wv?.also { config ->
            ReflectionSearch.findInstanceAsync(
                AdObjectType.PREBID_GAM_BANNER_VAST_WEBVIEW,
                extract = WebView::class.java,
                fromObject = adObject,
                md = config.vastMD
            ) {
                adSessionController.setWebView(it)
            }
        }
    }

    override fun prepareBidding(
        adView: Any,
        mediatorExtraData: AdInstanceInfo
    ) {
        // Without in-app bidding data the wrapper is set to null; the metadata extractor must be a
        // MediationInfo or the cast throws.
        prebidAdWrapper = adNetworkParams.inAppBidding?.let {
            PrebidAdWrapper(
                adInfo = it,
                adNetworkId = null,
                metaDataExtractor = adNetworkParams.ad as MediationInfo,
                mediatorExtraData = mediatorExtraData,
                adUnitConfig = AdType2.NATIVE_BANNER_AD,
                eventBus = eventDispatcher
            )
        }
    }

    override fun setAdObject(adNetworkView: Any?) {
        //do nothing
    }

    fun stopPlayer() {
        playerHelper.reload()
    }
}
