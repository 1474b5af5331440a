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
), ReflectionAdapterContract {

    companion object {
        private fun AdNetworkParams.buildFeaturesParams(): FeaturesParams = FeaturesParams(
            eventBus = eventBus,
            coroutineScope = scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = listOf(
                "com.google.android.gms.ads.AdActivity"
            ),
            presentationAdFormat = AdFormat.INTERSTITIAL,
            postBidCallerType = mediatorExtraData.mediatorSdk,
            postBidCallerVersion = mediatorExtraData.placementId,
            adapterApi = EmptyDataListener()
        )
    }

    private val configResolver: PlayerConfigResolver = PlayerConfigResolver(adNetworkParams)

    override fun getPlayerConfig(
        dataType: AdDataType,
        playerOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return configResolver.getPlayerConfig(dataType, playerOwner)
    }

    init {
        // The ad is registered at construction with no view, before any load.
        onCreateAd(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        adHandler.setAdInfo(adNetworkParams.ad?.adDataProvider)
    }

    override fun load() {
        super.load()
        // The resolved config is reloaded after each load, so the next lookup does not reuse the
        // previous ad's config.
        releaseConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Verification does not hold up showing this interstitial.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The parent gets the object from the mediation factory, not the view passed in here.
        super.onAdLoaded(MediationObjectFactory.instance.resolveAdapterObject(adNetworkParams))
        // The VAST web view is searched for only when the config has web view details; without
        // them no web view is set.
        getConfigSource().wv?.let { details ->
            ReflectionSearch.findInstanceAsync(
                AdObjectType.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                details.vastMD
            ) {
                // The search result is cast straight to WebView, matching the class it was asked
                // to find.
                adSessionController.setWebView(it as WebView)
            }
        }

    }

    override fun setupInAppBidding(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // No in-app bidding data leaves the handler null.
        inAppBiddingHandler = adNetworkParams.inAppBidding?.let {
            InAppBiddingHandler(
                it,
                displayActivityClassNames,
                adNetworkParams.ad as MediationInfo,
                mediatorExtraData,
                InAppBiddingAdType.INTERSTITIAL_VAST,
                eventDispatcher
            )
        }
    }

    override fun prepareToShow(instance: Any?) {
        attachAdView(instance)
    }

    override fun getConfigSource(): AdNetworkConfig8 {
        return configResolver.getConfigSource()
    }

    fun releaseConfig() {
        configResolver.reload()
    }
}
