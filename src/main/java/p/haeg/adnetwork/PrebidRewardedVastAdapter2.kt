/*
 * Adapts a Prebid rewarded VAST ad. The constructor builds a feature-flow controller that names
 * the two Prebid display classes and includes an ExoPlayer volume muter and an end-card lookup.
 * After load, the Prebid config is reloaded. After the ad loads, an optional WebView search feeds
 * the session controller. On display, a scoped search for InterstitialVideo publishes player-data
 * and dialog events and stores the hit's parent as a weak reference in the companion. The end-card
 * lookup uses that reference once, and destroy clears it.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo
import java.lang.ref.WeakReference

internal class PrebidRewardedVastAdapter2(adNetworkParams: AdNetworkParams, reflectionIdParams: PrebidMediationRefIdParams) :
    AdNetworkAdapter(
        adNetworkParams,
        with(adNetworkParams) {
            FeatureFlowController(
                FeaturesParams(
                    eventBus = eventBus,
                    coroutineScope = scope,
                    adSdk = AdSdk.PREBID,
                    displayActivityClassNameList = listOf(
                        "org.prebid.mobile.rendering.interstitial.AdInterstitialDialog",
                        "org.prebid.mobile.rendering.views.interstitial.InterstitialVideo"
                    ),
                    presentationAdFormat = AdFormat.REWARDED,
                    mediationSdk = mediatorExtraData.mediatorSdk,
                    adUnitId = mediatorExtraData.placementId,
                    playerMuter = ExoPlayerVolumeMuter(
                        PlayerParams(
                            adSdk = mediatorExtraData.mediatorSdk,
                            adFormat = AdFormat.REWARDED,
                            adDataType = AdDataType.VAST,
                            coroutineScope = scope,
                            reflectionId = reflectionIdParams.exoPlayer,
                            playerConfigOwner = PlayerConfigOwner.PREBID
                        )
                    ),
                    getForegroundClosableObject = ::extractEndCardDialog
                )
            )
        },
        false
    ), PlayerConfigProvider {

    // State held here is shared by every instance of the adapter, not kept per ad.
    companion object EndCardDialogHelper {

        // Object found when the ad is displayed; consumed by the end card dialog lookup
        private var endCardRef: WeakReference<Any>? = null

        /**
         * Nothing in this file changes this value, so every end-card lookup passes 1.
         */
        private var adDisplaySlot = 1

        private fun extractEndCardDialog(): Dialog? {
            // Returns early without touching endCardRef, so a stored parent survives until the
            // class can be loaded.
            if (!AdUtils.isClassLoadable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
                return null
            }
            // The start object is null if no display hit was stored or if the referent has already
            // been collected.
            return ReflectionSearch.findInstanceCached(
                AdObjectType.PREBID_REWARDED_VAST_DIALOG_END_CARD,
                AdInterstitialDialog::class.java,
                endCardRef?.get(), adDisplaySlot
            ).also {
                // The reference is cleared after every lookup, whatever its result, so a stored
                // parent seeds at most one search.
                endCardRef?.clear()
                endCardRef = null
            }
        }
    }

    private val reflectionParams = reflectionIdParams

    // Both getPlayerConfig and configSource read through this holder, and refreshConfig reloads
    // it.
    private val playerConfigs = PrebidConfigHolder(adNetworkParams)

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return playerConfigs.getPlayerConfig(adDataType, playerConfigOwner)
    }

    init {
        // Property initializers above run before this block, so playerConfigs exists when the
        // attach callback runs.
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override val configSource: AdNetworkConfig8 get() {
        return playerConfigs.configSource
    }

    override fun load() {
        super.load()
        refreshConfig()
    }

    fun refreshConfig() {
        playerConfigs.reload()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

        // The WebView search runs only when the configuration has a wv entry.
        configSource.wv?.let { configVersion ->
            ReflectionSearch.findInstanceAsync(
                reflectionParams.webView,
                WebView::class.java,
                adNetworkView,
                configVersion.md
            ) { instance ->
                (instance as? WebView)?.let { sessionController.setWebView(it) }
            }
        }
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        // When there is no in-app bidding data, mediatedAd becomes null and replaces any earlier
        // wrapper.
        mediatedAd = adNetworkParams.inAppBidding?.let { inAppBidding ->
            PrebidAdWrapper(
                inAppBidding = inAppBidding,
                adActivityClassNames = features?.featuresParams?.displayActivityClassNameList,
                dataExtractor = PrebidAdapterExtraResolver(adNetworkParams),
                mediatorExtraData = mediatorExtraData,
                nativeFormatClass = AdType2.REWARDED_AD_VAST,
                eventBus = eventDispatcher
            )
        }
    }

    override fun onAdDisplayed(adObject: Any) {
        // Copies the ad reference into adObject before the displayed event is published.
        adNetworkParams.mediatorExtraData.adObject = adNetworkParams.mediatorExtraData.adRef
        eventDispatcher.publish(AdEventType2.ON_AD_DISPLAYED, adObject)

        // The search needs both a loadable InterstitialVideo class and an aDialog config entry. It
        // is launched in the adapter's scope, so this method returns before any events below are
        // published.
        if (AdUtils.isClassLoadable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            configSource.aDialog?.let {
                adNetworkParams.scope.launch {
                    val hit = ReflectionSearch.findHitScoped(
                        reflectionParams.androidDialog,
                        InterstitialVideo::class.java, adObject,
                        it.md
                    )
                    hit?.let {
                        eventDispatcher.publish(AdEventType2.ON_AD_PLAYER_DATA_READY, it.value)
                        eventDispatcher.publish(AdEventType2.ON_AD_DIALOG_DISPLAYED, it.value)
                        // A later extractEndCardDialog call starts its search from this parent.
                        endCardRef = WeakReference(it.parent)
                    }
                }
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {

    }

    override fun destroy() {
        super.destroy()
        // Because endCardRef lives in the companion, destroying any instance also drops a
        // reference stored by another instance.
        endCardRef?.clear()
        endCardRef = null
    }
}
