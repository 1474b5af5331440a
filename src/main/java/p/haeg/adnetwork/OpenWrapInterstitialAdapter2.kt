/*
 * Adapts an OpenWrap interstitial served through DFP. The companion builds the feature flow
 * controller, with a VAST player adapter as its muter, before the base adapter exists. The init
 * block then attaches the ad view and mediator info from the params and adds the ad's data
 * provider as a signal to webViewAd. attachAd turns these into an AdSessionWrapper held as
 * mediatedAd. Once the full-screen activity shows, a player-data-ready event carrying that
 * activity is published.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

class OpenWrapInterstitialAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    buildAdDataSource(adNetworkParams),
    false
) {
    /**
     * This runs after the base constructor, so buildAdDataSource has already used these same
     * params.
     */
    init {
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        webViewAd.addSignal(adNetworkParams.ad?.adDataProvider)
    }


    /**
     * It also returns early, keeping the old mediatedAd, when params.ad is not a BaseAdInfo.
     */
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // Without both the view and the mediator info no session can be built, so mediatedAd keeps
        // its previous value.
        if (adView == null || mediatorExtraData == null) return
        val metaDataExtractor =
            (adNetworkParams.ad as? BaseAdInfo<Any>) ?: return
        // This is null when features or its params are absent, and the wrapper then gets no
        // class-name list.
        val displayActivityClassNames = features?.featuresParams?.displayActivityClassNameList

        val sessionWrapper = AdSessionWrapper(
            adView,
            displayActivityClassNames,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            metaDataExtractor,
            eventDispatcher
        )

        mediatedAd = sessionWrapper
    }

    /**
     * Base handling runs before the ON_AD_PLAYER_DATA_READY event, so listeners see the activity
     * after the base has processed it.
     */
    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
    }

    companion object Factory {
        fun buildAdDataSource(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.OPEN_WRAP_DFP,
                displayActivityClassNameList = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                playerMuter = buildVastProvider(adNetworkParams)
            )

            return FeatureFlowController(featuresParams)
        }

        /**
         * Each call builds a new player adapter that extracts on Dispatchers.Default, calls back
         * on Dispatchers.Main and keeps no shared-preferences key for stats.
         */
        fun buildVastProvider(adNetworkParams: AdNetworkParams): PubmaticVideoPlayerAdapter {
            return PubmaticVideoPlayerAdapter(
                PlayerParams(
                    adSdk = AdSdk.OPEN_WRAP_DFP,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.UNCACHEABLE,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = null,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }
}
