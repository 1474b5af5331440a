/*
 * Connects PubMatic OpenWrap banners to the ad network adapter framework. NetworkAdapterInfo
 * reports the SDK, reads OpenWrapSDK's version on each access, and is enabled only when that class
 * exists. OpenWrapAdapter is built on a FeatureFlowController that createContainer assembles from
 * the params, with the PubMatic full-screen activity as display activity and a PubMatic player
 * adapter as muter. At construction it attaches the ad and adds the ad's data provider as a web
 * view signal. onAdLoaded republishes the loaded view as player data, and destroy releases the
 * renderer.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.pubmatic.sdk.common.OpenWrapSDK
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class NetworkAdapterInfo : AdapterInfo() {

    override val adSdk = AdSdk.OPEN_WRAP_DFP

    override val adapterVersion: String get() = OpenWrapSDK.getVersion()

    override fun isAdapterEnabled() =
        AdUtils.classExists("com.pubmatic.sdk.common.OpenWrapSDK")
}

class OpenWrapAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(
    adNetworkParams,
    createContainer(adNetworkParams),
    true,
) {

    /**
     * Runs before renderer below is set, since Kotlin runs property initialisers and init blocks
     * in text order, so anything reached from here sees renderer as null.
     */
    init {
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
        // Passes null when the params carry no ad.
        webViewAd.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    /**
     * This player adapter is separate from the PubMatic controller given to the container as
     * playerMuter; destroy releases only this one.
     */
    var renderer: VideoPlayerAdapter? = VideoPlayerAdapter(
        eventBus = eventDispatcher,
        playerParams = PlayerParams(
            adSdk = AdSdk.OPEN_WRAP_DFP,
            adFormat = AdFormat.BANNER,
            adDataType = AdDataType.VAST,
            coroutineScope = adNetworkParams.scope,
            reflectionId = AdObjectType.UNCACHEABLE
        )
    )

    /**
     * Creates a session only when both the view and the mediator data are present and the ad is a
     * BaseAdInfo; otherwise mediatedAd is left as it was.
     */
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        if (adView != null && mediatorExtraData != null) {
            (adNetworkParams.ad as? BaseAdInfo<Any>)?.let {
                mediatedAd = AdSessionWrapper(
                    adView,
                    features?.featuresParams?.displayActivityClassNameList,
                    AdFormat.BANNER,
                    mediatorExtraData,
                    it,
                    eventDispatcher
                )
            }
        }
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Publishes the same view after the base handling, for listeners waiting on player data.
        adNetworkParams.eventBus.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, adNetworkView)

    }

    override fun destroy() {
        super.destroy()
        renderer?.release()
        // Clearing the field makes a second destroy skip the release.
        renderer = null
    }

    companion object {
        /**
         * Builds a new controller on each call; createContainer makes one per adapter.
         */
        fun createPlayerController(adNetworkParams: AdNetworkParams) =
            PubmaticVideoPlayerAdapter(
                PlayerParams(
                    adSdk = AdSdk.OPEN_WRAP_DFP,
                    adFormat = AdFormat.BANNER,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.UNCACHEABLE,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    null,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )

        /**
         * Called from the superclass constructor arguments, so it can use only the params and not
         * instance state.
         */
        fun createContainer(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val eventDispatcher = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            val sdk = AdSdk.OPEN_WRAP_DFP
            val displayActivitiesNames =
                listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity")
            val format = AdFormat.BANNER
            val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val placementId = adNetworkParams.mediatorExtraData.getPlacementId()
            val playerController = createPlayerController(adNetworkParams)

            return FeatureFlowController(
                FeaturesParams(
                    eventBus = eventDispatcher,
                    coroutineScope = scope,
                    adSdk = sdk,
                    displayActivityClassNameList = displayActivitiesNames,
                    presentationAdFormat = format,
                    mediationSdk = mediatorSdk,
                    adUnitId = placementId,
                    playerMuter = playerController
                )
            )
        }
    }
}
