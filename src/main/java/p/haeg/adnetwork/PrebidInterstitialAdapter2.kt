/*
 * Adapts a Prebid interstitial VAST ad to the common AdNetworkAdapter. Construction builds fixed
 * feature params, attaches a PrebidAdWrapper when in-app bidding data exists and adds the ad's
 * data provider as a webview signal. Player config and configSource both come from a
 * PrebidConfigHolder, which load() reloads after the base load. When the ad loads, the base class
 * receives the resolved mediation object. If the config has wv details, a reflective search also
 * looks for the ad's WebView and hands it to the session controller.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidInterstitialAdapter2(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter(
    adNetworkParams,
    FeatureFlowController(adNetworkParams.buildFeaturesParams()),
    false
), PlayerConfigProvider {

    companion object {
        /**
         * Fixes the SDK as PREBID and the format as INTERSTITIAL, with the Google ads activity as
         * the display activity and an EmptyDataListener as playerMuter.
         */
        private fun AdNetworkParams.buildFeaturesParams(): FeaturesParams = FeaturesParams(
            eventBus = eventBus,
            coroutineScope = scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = listOf(
                "com.google.android.gms.ads.AdActivity"
            ),
            presentationAdFormat = AdFormat.INTERSTITIAL,
            mediationSdk = mediatorExtraData.mediatorSdk,
            adUnitId = mediatorExtraData.placementId,
            playerMuter = EmptyDataListener()
        )
    }

    private val configResolver: PrebidConfigHolder = PrebidConfigHolder(adNetworkParams)

    override fun getPlayerConfig(
        dataType: AdDataType,
        playerOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return configResolver.getPlayerConfig(dataType, playerOwner)
    }

    init {
        // Runs after configResolver is assigned, because property initializers and init blocks
        // execute in declaration order.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        webViewAd.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun load() {
        super.load()
        releaseConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The raw adNetworkView is kept as the root for the WebView search.
        super.onAdLoaded(MediationObjectFactory.instance.resolveAdapterObject(adNetworkParams))
        configSource.wv?.let { details ->
            ReflectionSearch.findInstanceAsync(
                AdObjectType.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                details.md
            ) {
                (it as? WebView)?.let { sessionController.setWebView(it) }
            }
        }

    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // mediatedAd stays null without in-app bidding data; otherwise adNetworkParams.ad must be
        // a MediationInfo, or the cast throws ClassCastException.
        mediatedAd = adNetworkParams.inAppBidding?.let {
            PrebidAdWrapper(
                it,
                displayActivityClassNames,
                adNetworkParams.ad as MediationInfo,
                mediatorExtraData,
                AdType2.INTERSTITIAL_VAST,
                eventDispatcher
            )
        }
    }

    override fun setAdObject(instance: Any?) {
        super.setAdObject(instance)
    }

    override val configSource: AdNetworkConfig8
        get() = configResolver.configSource

    fun releaseConfig() {
        configResolver.reload()
    }
}
