/*
 * Tracks a Prebid interstitial ad. The constructor sets up AdBase with a FeatureFlowController
 * that watches the Prebid dialog class, reads the Prebid interstitial config and attaches the ad
 * through a PrebidAdWrapper. When the ad loads, the loaded view is searched asynchronously for the
 * MRAID WebView, which is handed to adState. When it is shown, the ad object is recorded,
 * ON_AD_DISPLAYED is published and the view is searched for the dialog so that
 * ON_AD_DIALOG_DISPLAYED can follow. destroy removes the close handler's listeners.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidInterstitialAdapter4(adNetworkParams: AdNetworkParams) :
    AdBase(
        adNetworkParams,
        FeatureFlowController(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.sdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyDataListener(),
            )
        ),
        false
    ) {

    /**
     * Null until loadConfig runs in init; it is read again on every load.
     */
    var interstitialConfig: InterstitialAdSettings? = null

    /**
     * Built at construction; its listeners are removed by releaseResources during destroy.
     */
    val adHelper: DialogCloseHandler = DialogCloseHandler(adNetworkParams)

    init {
        loadConfig()
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            HtmlDataEnricher()
        )
    }

    /**
     * The ad state is cast unchecked to MediationInfo, so any other state type throws
     * here.
     */
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        adHandler = PrebidAdWrapper(
            inAppBidding = PrebidInAppBidding(adView),
            adActivityClassNames = features?.featuresParams?.displayActivityClassNameList,
            dataExtractor = adNetworkParams.ad as MediationInfo,
            mediatorExtraData = mediatorExtraData,
            nativeFormatClass = null,
            eventBus = eventDispatcher
        )
    }

    override fun load() {
        super.load()
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // No search runs when the config has no WebView details; the found WebView reaches adState
        // only in the callback.
        interstitialConfig?.getWebView()?.let { details ->
            ReflectionSearch.findInstanceAsync(
                AdObjectType.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                details.md
            ) {
                adState.setWebView(it)
            }
        }
    }

    fun loadConfig() {
        // The unchecked cast throws if no object is registered or it is not an
        // InterstitialAdSettings, and this also runs during construction.
        interstitialConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.PREBID, AdFormat.INTERSTITIAL) as InterstitialAdSettings
    }

    override fun onAdShown(view: Any) {
        // adRef is copied into adObject before the display event is published.
        adNetworkParams.mediatorExtraData.adObject = adNetworkParams.mediatorExtraData.adRef
        eventDispatcher.publish(AdEventType2.ON_AD_DISPLAYED, view)
        // The dialog search runs only when the Prebid dialog class can be loaded, since the search
        // refers to AdInterstitialDialog::class.java.
        if (AdUtils.isClassLoadable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            interstitialConfig?.getAdDialog()?.let { details ->
                ReflectionSearch.findInstanceAsync(
                    AdObjectType.PREBID_INTERSTITIAL_MRAID_DIALOG,
                    AdInterstitialDialog::class.java,
                    view,
                    details.md
                ) {
                    notifyDialogDisplayed(it)
                }
            }
        }
    }

    private fun notifyDialogDisplayed(interstitialDialog: AdInterstitialDialog?) {
        // A search that finds no dialog publishes nothing.
        interstitialDialog ?: return
        eventDispatcher.publish(AdEventType2.ON_AD_DIALOG_DISPLAYED, interstitialDialog)
    }

    /**
     * Empty override, so nothing runs here when the activity is displayed for this format.
     */
    override fun onAdActivityDisplayed(activity: Activity) {}

    override fun destroy() {
        super.destroy()
        releaseResources()
    }

    fun releaseResources(){
        adHelper.removeListeners()
    }
}
