/*
 * Adapts a Prebid rewarded VAST ad for checking. It wraps the ad in a PrebidAdWrapper and reads
 * the rewarded search config. It then uses reflection searches to find the ad's WebView after load
 * and its video player after display. The config and the end card reference live in the companion,
 * so all instances share them and the last write wins. onAdDisplayed stores the player's parent,
 * and extractEndCardDialog, handed to the features as a callback, later searches from it for the
 * end card dialog and then clears it. If extraction runs before display, the search gets a null
 * starting object.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidRewardedVastAdapter(adNetworkParams: AdNetworkParams) : AdNetworkAdapter(adNetworkParams, FeatureFlowController(createFeaturesParams(adNetworkParams)), false) {

    init {
        // The config is read before attachAdWithInfo so that onAdLoaded and onAdDisplayed can already use
        // its search details.
        loadRewardedConfig()
        attachAdWithInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun load() {
        // The config is read again so that a load after construction uses whatever adapter object
        // is currently registered for Prebid rewarded.
        super.load()
        loadRewardedConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    fun loadRewardedConfig() {
        // The cast is to a non-null type, so a null result or an object of another type throws
        // here.
        rewardedConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.PREBID,
            AdFormat.REWARDED
        ) as RewardedConfig3
    }

    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        val adViewHolder = PrebidInAppBidding(adView)
        val returnedViews = features?.featuresParams?.displayActivityClassNameList
        val winningBidReader = PrebidWinningBidReader(adNetworkParams)
        // The wrapper publishes on the same eventDispatcher the adapter uses, and is tagged as a
        // rewarded VAST ad.
        mediatedAd = PrebidAdWrapper(
            adViewHolder,
            returnedViews,
            winningBidReader,
            mediatorExtraData,
            AdType2.REWARDED_AD_VAST,
            eventDispatcher
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The WebView search runs only when the config has WebView details; a match is handed to
        // the session controller from the async callback.
        rewardedConfig?.getWebView()?.let { details ->
            ReflectionSearch.findInstanceAsync(
                AdObjectType.PREBID_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                details.md,
                { webView ->
                    this.sessionController.setWebView(webView)
                })

        }
    }

    override fun onAdDisplayed(view: Any) {
        // Points the mediator's adObject at its ad reference before the display event goes out.
        adNetworkParams.mediatorExtraData.adObject = adNetworkParams.mediatorExtraData.adRef
        eventDispatcher.publish(AdEventType2.ON_AD_DISPLAYED, view)
        // Skips the player search when Prebid's InterstitialVideo class cannot be loaded, so its
        // class literal is not evaluated.
        if (AdUtils.isClassLoadable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            rewardedConfig?.getAdDialog()?.let { details ->
                adNetworkParams.scope.launch {
                    // Finds the video player and keeps the object that later holds the end card dialog
                    val hit = ReflectionSearch.findHitScoped(
                        AdObjectType.PREBID_REWARDED_VAST_DIALOG,
                        InterstitialVideo::class.java,
                        view,
                        details.md
                    )
                    // When the search finds nothing, no events are published and the end card
                    // reference keeps its earlier value.
                    hit?.let {
                        eventDispatcher.publish(
                            AdEventType2.ON_AD_PLAYER_DATA_READY,
                            it.getValue()
                        )
                        eventDispatcher.publish(
                            AdEventType2.ON_AD_DIALOG_DISPLAYED,
                            it.getValue()
                        )
                        // The player's parent is kept weakly, so extractEndCardDialog can search
                        // from it without keeping the view alive.
                        endCardViewRef = WeakReference(it.parent)
                    }
                }
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
    }

    override fun destroy() {
        super.destroy()
        // The reference is shared, so clearing it here also drops it for every other instance.
        endCardViewRef?.clear()
        endCardViewRef = null
    }

    companion object {

        /**
         * Shared by every instance; each init and each load overwrites it.
         */
        private var rewardedConfig: RewardedConfig3? = null
        private var endCardViewRef: WeakReference<Any>? = null

        /**
         * Builds the feature params: a volume muter for the Prebid rewarded VAST player, the two
         * Prebid dialog class names, the mediator's SDK and ad unit id, and extractEndCardDialog
         * as the dialog supplier.
         */
        private fun createFeaturesParams(adNetworkParams: AdNetworkParams): FeaturesParams {
            val exoPlayerVolumeMuter = ExoPlayerVolumeMuter(
                PlayerParams(
                    AdSdk.PREBID,
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    AdObjectType.PREBID_REWARDED_VAST_EXOPLAYER
                )
            )
            return FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf(
                    "org.prebid.mobile.rendering.interstitial.AdInterstitialDialog",
                    "org.prebid.mobile.rendering.views.interstitial.InterstitialVideo"
                ),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adUnitId,
                exoPlayerVolumeMuter,
                ::extractEndCardDialog
            )
        }

        fun extractEndCardDialog(): Dialog? {
            // When Prebid's AdInterstitialDialog class is absent, this returns null without
            // searching and leaves the stored reference in place.
            if (!AdUtils.isClassLoadable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) return null
            return ReflectionSearch.findInstanceCached(
                AdObjectType.PREBID_REWARDED_VAST_DIALOG_END_CARD,
                AdInterstitialDialog::class.java,
                endCardViewRef?.get(),
                rewardedConfig?.getAdDialog()?.md
            ).also {
                // The stored reference is used for a single lookup only
                endCardViewRef?.clear()
                endCardViewRef = null
            }
        }

    }

}
