/*
 * Adapts a Prebid rewarded ad shown in a GAM activity so that its video player and web view can be
 * found and reported. The companion builds the feature parameters before the superclass is
 * constructed, including an audio-track player that serves as the muter. Init then attaches the ad
 * and signals its data provider. Player config and the config source come from a
 * PrebidConfigHolder, which load refreshes. Showing the ad activity starts a poller that searches
 * that activity's views by package prefix. onAdLoaded searches the ad object for a WebView and
 * passes it to the session controller.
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
import kotlinx.coroutines.Dispatchers

class PrebidExoplayerRewardedAdapter
(adNetworkParams: AdNetworkParams) :
    AdNetworkAdapter(
        adNetworkParams,
        FeatureFlowController(createFeaturesParams(adNetworkParams)),
        false
    ), PlayerConfigProvider {

    companion object {
        /**
         * This runs inside the superclass constructor arguments, so it can only use the params
         * passed in. The player is owned by GAM while its config owner is Prebid, and extraction
         * runs on Default while callbacks return on Main.
         */
        private fun createFeaturesParams(adNetworkParams: AdNetworkParams): FeaturesParams {
            val adSdk = AdSdk.PREBID
            val targetActivities = listOf("com.google.android.gms.ads.AdActivity")
            val adSdkFormat = AdFormat.REWARDED
            val mediatedSdk = adNetworkParams.mediatorExtraData.mediatorSdk
            val mediatedId = adNetworkParams.mediatorExtraData.placementId
            val playerOwner = AdSdk.GAM
            val dataType = AdDataType.VAST
            val scope = adNetworkParams.scope
            val playerLogicOwner = AdObjectType.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK
            val playerDispatcher = Dispatchers.Default
            val playerWaitForDataDispatcher = Dispatchers.Main
            val internalId = playerLogicOwner.toString()
            val playerConfigOwner = PlayerConfigOwner.PREBID

            val playerParams = PlayerParams(
                adSdk = playerOwner,
                adFormat = adSdkFormat,
                adDataType = dataType,
                coroutineScope = scope,
                reflectionId = playerLogicOwner,
                playerExtractorDispatcher = playerDispatcher,
                callbackDispatcher = playerWaitForDataDispatcher,
                sharedPrefKeyForStats = internalId,
                playerConfigOwner = playerConfigOwner
            )

            val player = AudioTrackPlayer(playerParams)

            return FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = adSdk,
                displayActivityClassNameList = targetActivities,
                presentationAdFormat = adSdkFormat,
                mediationSdk = mediatedSdk,
                adUnitId = mediatedId,
                playerMuter = player
            )
        }
    }

    // Kotlin initialises this field only after the superclass constructor has finished, and
    // configSource and getPlayerConfig both read through it.
    private val innerAdapter = PrebidConfigHolder(adNetworkParams);

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return innerAdapter.getPlayerConfig(adDataType, playerConfigOwner)
    }

    init {
        // The third argument is passed as null. The signal added next is the ad's data provider,
        // which is null when the params carry no ad.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        webViewAd.addSignal(adNetworkParams.ad?.adDataProvider)
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        super.onAdActivityDisplayed(activity)
        // Runs after the superclass handling, so the poller starts only once the ad activity is
        // actually displayed.
        startDynamicPoller(activity)
    }

    fun startDynamicPoller(activity: Activity?) {
        activity?.let { activity ->
            val config = getPlayerConfig(AdDataType.VAST, PlayerConfigOwner.PREBID)
            val keys = config?.playerViewPackageKeys?.toTypedArray()
            // No poller is created unless the config source has an adpc section. Its initial
            // delay, multiplier and timeout set how often and for how long the activity is
            // searched.
            configSource.adpc?.let { config ->
                AdPoller.create(
                    dynamicPollerParams = PollerConfig(
                        initialDelayMS = config.initialDelayMS,
                        maxDurationMS = config.timeoutMS,
                        delayMultiplier = config.delayMultiplier,
                        coroutineScope = adNetworkParams.scope,
                        sharedPrefKeyForStats = PrebidExoplayerRewardedAdapter::class.java.name,
                        description = "Google Prebid Exoplayer DynamicPoller"
                    ),
                    content = {
                        try {
                            ViewFinder.findViewByPackagePrefix(activity, keys)
                        } catch (e: Exception) {
                            // A search failure is logged through ignore and does not propagate out
                            // of the poller.
                            MibeFenLog.ignore(e)
                        }
                    },
                    callback = { view ->
                        view?.let {
                            // Only a non-null found view is published as player data ready.
                            eventDispatcher.publish(
                                AdEventType2.ON_AD_PLAYER_DATA_READY, data = it
                            )
                        }
                    }
                )
            }

        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The superclass receives the object resolved from the params, not adNetworkView. The
        // adNetworkView argument is still what the WebView search below inspects.
        super.onAdLoaded(MediationObjectFactory.resolveAdapterObject(adNetworkParams))
        // The search runs only when a wv section is configured, and it uses that section's md
        // value. A result that is not a WebView is dropped.
        configSource.wv?.let {
            ReflectionSearch.findInstanceAsync(
                AdObjectType.PREBID_GAM_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.md
            ) { adView ->
                (adView as? WebView)?.let { sessionController.setWebView(it) }
            }
        }
    }

    override fun load() {
        super.load()
        // The config holder is reloaded after the superclass load, so later configSource and
        // player config reads see the reloaded values.
        pollPlayerConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Returns DO_NOT_WAIT unconditionally, whatever the ad's state.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // The adView argument is ignored. mediatedAd becomes null when the params have no
        // inAppBidding. The `as MediationInfo` cast throws if params.ad is null or of another
        // type.
        mediatedAd = adNetworkParams.inAppBidding?.let {
            PrebidAdWrapper(
                inAppBidding = it,
                adActivityClassNames = displayActivityClassNames,
                dataExtractor = adNetworkParams.ad as MediationInfo,
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = AdType2.REWARDED_AD_VAST,
                eventBus = eventDispatcher
            )
        }
    }

    override fun setAdObject(adNetworkView: Any?) {
        super.setAdObject(adNetworkView)
    }

    // Delegated to the holder, so a reload through pollPlayerConfig is seen by every reader.
    override val configSource: AdNetworkConfig8
        get() = innerAdapter.configSource

    fun pollPlayerConfig() {
        innerAdapter.reload()
    }
}
