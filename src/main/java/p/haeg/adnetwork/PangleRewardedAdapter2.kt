/*
 * Builds the Pangle rewarded-ad controller on BaseAdController2, with companion-built feature and
 * media-player settings passed to the base constructor. The Pangle adapter config is loaded before
 * verification starts and again on every load. initAdAdapter wraps that config in a
 * PangleAdWrapper kept in adSource, which extractJson reads. Ad results feed asynchronous URL
 * collection that ends in adTracker.checkBlock.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class PangleRewardedAdapter2(adNetworkParams: AdNetworkParams) : BaseAdController2(
    adNetworkParams,
    createAdRequestParams(adNetworkParams), false
) {
    /**
     * Set by loadPangleConfig; while it is null, initAdAdapter leaves adSource null.
     */
    private var pangleRewardedAdapter: PangleRewardedAdapter? = null

    init {
        loadPangleConfig()
        processVerification(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // activity is a non-null parameter, so this publishes on every display, with the activity
        // as payload.
        activity?.let {
            eventDispatcher.publish(
                AdEventType2.ON_AD_PLAYER_DATA_READY,
                it
            )
        }
        // The web view in the attached activity is handed to tracking.
        adTracker.setWebView(WebUtils.findWebView(activity))
    }

    override fun initAdAdapter(
        adView: Any?,
        mediatorExtraData: AdInstanceInfo?
    ) {
        when (mediatorExtraData) {
            // Without extra data, any earlier adSource is kept unchanged.
            null -> return
            else -> {
                // With no Pangle config loaded the let yields null, so adSource becomes null and
                // extractJson then returns null.
                adSource =
                    pangleRewardedAdapter?.let { adapter ->
                        PangleAdWrapper(
                            mediatorExtraData = mediatorExtraData,
                            nativeFormatClass = AdType2.REWARDED_AD_JSON,
                            adFormat = AdFormat.REWARDED,
                            metaDataExtractor = PangleAdDataHandler(
                                pangleConfig = adapter,
                                dataRefId = AdObjectType.PANGLE_JSON_REWARDED_DATA,
                                alternativeDataRefId = AdObjectType.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA,
                                adFormat = AdFormat.REWARDED
                            ),
                            classNameList = displayActivityClassNames,
                            eventBus = eventDispatcher
                        )
                    }
            }
        }
    }

    override fun load() {
        super.load()
        // Runs after the base load so each load picks up the adapter object the manager holds at
        // that moment.
        loadPangleConfig()
    }

    private fun loadPangleConfig() {
        // The plain cast needs a PangleRewardedAdapter from the manager; a null or other object
        // throws here, also from init.
        pangleRewardedAdapter =
            AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.PANGLE, AdFormat.REWARDED) as PangleRewardedAdapter
    }

    override fun extractJson(result: Any): JSONObject? {
        // result is ignored; data comes from the wrapper built in initAdAdapter, and a
        // non-JSONObject value gives null.
        return adSource?.adViewWrapper?.getData() as? JSONObject
    }

    override fun extractAd(result: Any?, placement: String?): Any? {
        var reportData = pangleRewardedAdapter?.urls?.md
        // Collection is asynchronous, so result returns at once and the block check happens later
        // in onUrlsCollected, skipped when the set is null.
        UrlCollector.collectUrlsAsync(result, reportData) { uris ->
            onUrlsCollected(uris)
        }
        return result
    }

    private fun onUrlsCollected(uris: Set<String>?) {
        uris?.let { adTracker.checkBlock(it) } ?: return
    }

    override fun extractAdObject(result: Any?): Any? {
        return result
    }

    override fun setAdObject(adResult: Any?) {
        adResult?.let { onAdDisplayed(it) }
    }

    companion object Factory {
        /**
         * The unit id and mediation SDK come from the mediator extra data; the activity list is
         * the rewarded one.
         */
        private fun createAdRequestParams(adNetworkParams: AdNetworkParams): FeatureFlowController {
            return FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PANGLE,
                displayActivityClassNameList = FullScreenActivityRegistry.getRewardedActivities(),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = createPlayerConfig(adNetworkParams)
            ).let { FeatureFlowController(it) }
        }

        /**
         * Player data is extracted on Dispatchers.Default, callbacks run on Dispatchers.Main, and
         * no stats key is stored.
         */
        fun createPlayerConfig(adNetworkParams: AdNetworkParams): MediaPlayerAdapter {
            return PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.REWARDED,
                adDataType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = AdObjectType.PANGLE_JSON_REWARDED_MEDIA_PLAYER,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = null,
                playerConfigOwner = PlayerConfigOwner.AD
            ).let { MediaPlayerAdapter(it) }
        }
    }
}
