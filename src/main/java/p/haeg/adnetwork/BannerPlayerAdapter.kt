/*
 * Builds the controller for a Facebook banner whose ad data is JSON and hooks in media-player
 * handling. The constructor hands the base class a FeatureFlowController whose playerMuter wraps
 * PlayerParams, then runs verification on the ad reference. initAdAdapter creates adSource from
 * the ad and instance info. extractJson sets the listener from that source's config when present
 * and returns the ad's data. onAdLoaded adds a player-data-ready event after the base handling.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class BannerPlayerAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdController2(
    adNetworkParams, createFeatures(adNetworkParams), true
) {

    init {
        // This runs after the superclass constructor has already received the features built in
        // the companion.
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractJson(data: Any): JSONObject? {
        // If initAdAdapter has not set adSource, or the source has no unit config, no listener is
        // set, but the JSON is still returned.
        adSource?.adUnitConfig?.let {
            adHandler?.setAdListener(it)
        }
        // The safe cast yields null instead of throwing when the data is not a JSONObject.
        return adNetworkParams.ad?.getData() as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // Base handling runs first, then the player event goes out with the same view.
        super.onAdLoaded(adNetworkView)
        eventDispatcher.publish(
            AdEventType2.ON_AD_PLAYER_DATA_READY,
            adNetworkView
        )
    }

    override fun initAdAdapter(ad: Any?, adInstanceInfo: AdInstanceInfo?) {
        // When either argument is null, adSource keeps its previous value.
        if (ad == null || adInstanceInfo == null)
            return
        runSafely {
            val extractor = adNetworkParams.ad as BaseAdInfo<Any>

            adSource = FacebookBannerAdapter3(
                ad, adInstanceInfo, extractor
            )
        }
    }

    override fun extractAd(view: Any?, adContent: String?): Any? {
        return adNetworkParams.ad?.getData()
    }

    /**
     * This always returns null, so callers reach the ad through extractAd.
     */
    override fun extractAdObject(view: Any?) = null


    private companion object Factory {
        fun createPlayerParams(adNetworkParams: AdNetworkParams): MediaViewRendererAdapter {

            // This one type supplies both the object type and, through its name, the string
            // argument of PlayerParams.
            val adObjectType = AdObjectType.FACEBOOK_NATIVE_BANNER_PLAYER

            return MediaViewRendererAdapter(
                PlayerParams(
                    AdSdk.FACEBOOK,
                    AdFormat.BANNER,
                    AdDataType.JSON,
                    adNetworkParams.scope,
                    adObjectType,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    adObjectType.name,
                    PlayerConfigOwner.AD
                )
            )
        }

        /**
         * Because it is called in the superclass constructor argument, before any instance exists,
         * it has to live in the companion.
         */
        private fun createFeatures(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeatureFlowController(
                FeaturesParams(
                    adNetworkParams.eventBus, adNetworkParams.scope,
                    AdSdk.FACEBOOK, emptyList(), AdFormat.BANNER, adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = createPlayerParams(adNetworkParams)
                )
            )
        }
    }
}
