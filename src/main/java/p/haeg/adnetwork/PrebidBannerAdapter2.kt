/*
 * Adapts a banner from a header bidding SDK for VAST content. The companion builds a flow
 * controller with no display activities and an ExoPlayer volume muter. init creates a separate
 * player event adapter and attaches the ad. setAdObject publishes the first view it receives as
 * player data ready, then ignores later calls until destroy resets the flag. destroy also releases
 * the player event adapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

internal class PrebidBannerAdapter2(
    adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter(adNetworkParams, createFlowController(adNetworkParams), false) {

    /**
     * Set by setAdObject and cleared by destroy; it allows one view publication per lifetime.
     */
    private val viewReported = AtomicBoolean(false)
    private var bannerProcessor: PlayerEventAdapter? = null

    init {
        bannerProcessor = PlayerEventAdapter(
            eventBus = eventDispatcher,
            playerParams = PlayerParams(
                adSdk = AdSdk.PREBID,
                adFormat = AdFormat.BANNER,
                adDataType = AdDataType.VAST,
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.UNCACHEABLE,
            )
        )
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    companion object {
        private fun createFlowController(adNetworkParams: AdNetworkParams): FeatureFlowController {
            val playerParams = PlayerParams(
                adSdk = AdSdk.PREBID,
                adFormat = AdFormat.BANNER,
                adDataType = AdDataType.VAST,
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.UNCACHEABLE,
            )
            val playerFactory = ExoPlayerVolumeMuter(
                playerParams = playerParams,
            )
            val featuresParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                displayActivityClassNameList = listOf(),
                presentationAdFormat = AdFormat.BANNER,
                mediationSdk = adNetworkParams.mediatorExtraData.sdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = playerFactory
            )
            return FeatureFlowController(
                featuresParams = featuresParams
            )
        }
    }

    override fun attachAd(
        adView: Any?,
        mediatorExtraData: AdInstanceInfo?
    ) {
        // Requires adNetworkParams.ad to be a MediationInfo, since the cast throws otherwise. The
        // view is wrapped for in-app bidding, and the type is fixed to NATIVE_BANNER_AD.
        mediatedAd = PrebidAdWrapper(
            PrebidInAppBidding(adView),
            null,
            adNetworkParams.ad as MediationInfo,
            mediatorExtraData,
            AdType2.NATIVE_BANNER_AD,
            eventDispatcher
        )
    }


    /**
     * Returns DO_NOT_WAIT whatever the ad's state.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun setAdObject(view: Any?) {
        // Only the first call publishes; later calls return early, even with a different view or
        // null. super.setAdObject is never called here.
        if (viewReported.get()) return
        viewReported.set(true)
        // Publishes on adNetworkParams.eventBus rather than on eventDispatcher.
        adNetworkParams.eventBus.publish(
            AdEventType2.ON_AD_PLAYER_DATA_READY,
            view,
        )
    }

    override fun destroy() {
        super.destroy()
        bannerProcessor?.release()
        bannerProcessor = null
        // Once the flag is reset, the next setAdObject call publishes again.
        viewReported.set(false)
    }

}
