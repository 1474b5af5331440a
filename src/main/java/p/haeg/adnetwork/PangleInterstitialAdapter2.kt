/*
 * Pangle interstitial adapter on BaseAdController2 that handles the ad as JSON data. The
 * constructor loads the Pangle interstitial config and runs processVerification, and initAdAdapter
 * builds a PangleAdWrapper only while that config is set. On display, it publishes a
 * player-data-ready event with the activity and passes the activity's WebView to adTracker.
 * extractAd starts asynchronous URL collection that feeds a block check, while extractJson reads
 * the JSON held by the wrapper's view. The companion builds the FeatureFlowController with a JSON
 * media player for the interstitial format.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleInterstitialAdapter2(adNetworkParams: AdNetworkParams) :
    BaseAdController2(adNetworkParams, buildAdapterParams(adNetworkParams), false) {

    /**
     * Set by loadConfig at construction and again on each load().
     */
    private var pangleConfig: PangleInterstitialAdapter? = null

    init {
        loadConfig()
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Leaves adSource untouched when the mediation info is null. A null config sets adSource to
     * null, and extractJson then returns null.
     */
    override fun initAdAdapter(adObject: Any?, mediatorExtraData: AdInstanceInfo?) {
        val mediatorExtraData = mediatorExtraData ?: return
        adSource = pangleConfig?.let {
            PangleAdWrapper(
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = AdType2.INTERSTITIAL_AD_JSON,
                adFormat = AdFormat.INTERSTITIAL,
                metaDataExtractor = PangleAdDataHandler(
                    pangleConfig = it,
                    dataRefId = AdObjectType.PANGLE_JSON_INTERSTITIAL_DATA,
                    alternativeDataRefId = AdObjectType.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA,
                    adFormat = AdFormat.INTERSTITIAL
                ),
                classNameList = features?.featuresParams?.displayActivityClassNameList,
                eventBus = eventDispatcher,
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            eventDispatcher.publish(
                AdEventType2.ON_AD_PLAYER_DATA_READY,
                it
            )
        }
        // Runs after the base handler and the player event, handing whatever findWebView returns
        // to adTracker.
        val webView = WebUtils.findWebView(activity);
        adTracker.setWebView(webView)
    }

    override fun load() {
        super.load()
        loadConfig()
    }

    private fun loadConfig() {
        // This is a hard cast, so a null or differently typed result throws instead of leaving
        // pangleConfig null.
        pangleConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as PangleInterstitialAdapter

    }

    override fun extractAd(adObject: Any?, adCachedId: String?): Any? {
        // Collection uses the config's urls md value, or null when there is no config. The block
        // check runs only when the callback receives a non-null result, and the ad object is
        // returned without waiting for it.
        UrlCollector.collectUrlsAsync(adObject, pangleConfig?.urls?.md) { urls ->
            if (urls != null) {
                adTracker.checkBlock(urls)
            }
        }
        return adObject
    }

    override fun extractJson(adObject: Any): JSONObject? {
        // First registers the ad unit config with adHandler, when both exist. It then returns the
        // wrapper's data only if that data is a JSONObject, and null otherwise.
        adSource?.getAdUnitConfig()?.let { adJsonType ->
            adHandler?.setAdListener(adJsonType)
        }
        return adSource?.adViewWrapper?.getData() as? JSONObject
    }

    override fun setAdObject(adObject: Any?) {
        super.setAdObject(adObject)
    }

    override fun extractAdObject(adObject: Any?): Any? {
        return adObject
    }

    companion object {
        fun buildAdapterParams(
            adNetworkParams: AdNetworkParams,
        ): FeatureFlowController {
            val fParams = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PANGLE,
                displayActivityClassNameList = FullScreenActivityRegistry.getInterstitialActivities(),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.sdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = buildPlayer(adNetworkParams)
            )
            return FeatureFlowController(fParams)
        }

        /**
         * Extracts the player from JSON ad data with the Pangle interstitial media player
         * reflection id. Extraction runs on Dispatchers.Default and callbacks on Main, with no
         * shared-preferences key for stats.
         */
        fun buildPlayer(adNetworkParams: AdNetworkParams): MediaPlayerAdapter {
            return MediaPlayerAdapter(
                PlayerParams(
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.JSON,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = AdObjectType.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = null,
                    playerConfigOwner = PlayerConfigOwner.AD,
                )
            )
        }
    }
}
