/*
 * Adapts a Prebid banner served through a mediator to the SDK's ad network adapter flow, and
 * serves player configuration through a PrebidConfigHolder. The feature controller is built for
 * the Prebid SDK and the banner format, with no feature list and an empty data listener.
 * Construction binds the ad and adds its data provider as a web view signal. Each load reloads the
 * config holder, and onAdLoaded resolves the mediation object and searches it for the VAST web
 * view. Activity display callbacks and ad view updates are ignored.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidPlayerAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            listOf(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            EmptyDataListener()
        )
    ),
    false
), PlayerConfigProvider {

    override fun getVerificationStatus(): VerificationStatus
        = VerificationStatus.DO_NOT_WAIT

    /**
     * Owns the config source and player configs that configSource and getPlayerConfig delegate to.
     */
    private val playerHelper = PrebidConfigHolder(adNetworkParams)

    init {
        // Binds the ad at construction with no ad view, since setAdObject and onAdActivityDisplayed
        // ignore later objects.
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
        webViewAd.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        //do nothing
    }

    override fun load() {
        super.load()
        // Reloads the config holder after the base load, each time load is called.
        stopPlayer()
    }

    override val configSource: AdNetworkConfig8 get() {
        return playerHelper.configSource
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The base class and the web view search both receive the adapter object resolved from the
        // network params, not the view passed in.
        val adObject = MediationObjectFactory.instance.resolveAdapterObject(adNetworkParams)
        super.onAdLoaded(adObject)
        // The web view search runs only when the config source has a wv entry, using that entry's
        // md; any WebView it finds is handed to the session controller.
        configSource.wv?.also { config ->
            ReflectionSearch.findInstanceAsync(
                AdObjectType.PREBID_GAM_BANNER_VAST_WEBVIEW,
                WebView::class.java,
                adObject,
                config.md
            ) {
                sessionController.setWebView(it)
            }
        }
    }

    override fun attachAd(
        adView: Any?,
        mediatorExtraData: AdInstanceInfo?
    ) {
        // Without in-app bidding data the wrapper is set to null; the metadata extractor must be a
        // MediationInfo or the cast throws.
        mediatedAd = adNetworkParams.inAppBidding?.let {
            PrebidAdWrapper(
                inAppBidding = it,
                adActivityClassNames = null,
                dataExtractor = adNetworkParams.ad as MediationInfo,
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = AdType2.NATIVE_BANNER_AD,
                eventBus = eventDispatcher
            )
        }
    }

    override fun setAdObject(adNetworkView: Any?) {
        //do nothing
    }

    /**
     * Public entry point that reloads the Prebid config holder; load also calls it.
     */
    fun stopPlayer() {
        playerHelper.reload()
    }
}
