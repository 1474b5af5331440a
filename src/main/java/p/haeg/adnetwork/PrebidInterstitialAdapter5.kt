/*
 * Adapter for Prebid interstitial ads shown in AdInterstitialDialog. Construction sets up a
 * feature flow for the PREBID SDK and immediately calls attachAdWithInfo with adRef. After load,
 * the config holder is reloaded. After the ad loads, its WebView is located asynchronously by
 * reflection and stored in adState. On display, the ad object is set, ON_AD_DISPLAYED is
 * published, and the dialog is located and reported with ON_AD_DIALOG_DISPLAYED. Player configs
 * and the network config both come from one PrebidConfigHolder, and destroy removes the dialog
 * helper's listeners.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

internal class PrebidInterstitialAdapter5(
    adNetworkParams: AdNetworkParams,
    val reflectionIdParams: PrebidMediationRefIdParams
) : AdBase(
    adNetworkParams,
    FeatureFlowController(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            displayActivityClassNameList = listOf("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog"),
            presentationAdFormat = AdFormat.INTERSTITIAL,
            mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.placementId,
            playerMuter = EmptyDataListener()
        )
    ),
    false,
), PlayerConfigProvider {

    /**
     * Single holder behind both getPlayerConfig and configSource, so reloading it affects both.
     */
    private val playerConfigResolver = PrebidConfigHolder(adNetworkParams)
    /**
     * Used only at destroy time, to remove its listeners.
     */
    private val viewHelper = DialogCloseHandler(adNetworkParams)

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so both fields above
     * are already set when this runs.
     */
    init {
        attachAdWithInfo(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            HtmlDataEnricher(),
        )
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return playerConfigResolver.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun load() {
        super.load()
        // Only reloads the holder; the loaded configs are not cleared.
        releaseConfigs()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Without wv details no WebView lookup starts, and adState gets no WebView.
        val details = configSource.wv

        details?.let {
            // The callback runs later. A result that is not a WebView, including null, is ignored.
            ReflectionSearch.findInstanceAsync(
                reflectionIdParams.webView,
                WebView::class.java,
                adNetworkView,
                details.md
            ) { webView ->
                (webView as? WebView)?.let { adState.setWebView(it) }
            }
        }
    }

    /**
     * adHandler becomes null when there is no in-app bidding object. The cast requires
     * adapterState to be a MediationInfo.
     */
    override fun attachAd(adView: Any?, mediatorExtraData: AdInstanceInfo?) {
        adHandler = adNetworkParams.inAppBidding?.let { bidding ->
            PrebidAdWrapper(
                bidding,
                features?.featuresParams?.displayActivityClassNameList,
                adNetworkParams.ad as MediationInfo,
                mediatorExtraData,
                null,
                eventBus = eventDispatcher,
            )
        }
    }

    override fun setAdObject(adNetworkView: Any?) {
        // The stored ad object is the mediator's adRef, not the displayed view passed in.
        adNetworkParams.mediatorExtraData.adObject = adNetworkParams.mediatorExtraData.adRef
        eventDispatcher.publish(AdEventType2.ON_AD_DISPLAYED, adNetworkView)

        // This guard keeps AdInterstitialDialog unresolved when the Prebid rendering classes are
        // missing. ON_AD_DISPLAYED has already been published by then.
        if (AdUtils.isClassLoadable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {

            configSource.aDialog?.let { details ->
                ReflectionSearch.findInstanceAsync(
                    reflectionIdParams.androidDialog,
                    AdInterstitialDialog::class.java,
                    adNetworkView,
                    details.md
                ) { dialog ->
                    onDialogDisplayed(details, dialog)
                }
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity) {
        //not used
    }

    private fun onDialogDisplayed(
        details: RefGenericConfigAdNetworksDetails,
        dialog: AdInterstitialDialog?
    ) {
        // A lookup that found no dialog yields null, so no dialog event is published.
        if (dialog == null) {
            return
        }
        eventDispatcher.publish(AdEventType2.ON_AD_DIALOG_DISPLAYED, dialog)
    }

    override fun destroy() {
        super.destroy()
        releaseViewHelper()
    }

    /**
     * Evaluated on each access rather than stored, so it always reads the holder's current
     * configSource.
     */
    override val configSource: AdNetworkConfig8 get() {
        return playerConfigResolver.configSource
    }

    private fun releaseViewHelper() {
        viewHelper.removeListeners()
    }

    private fun releaseConfigs() {
        playerConfigResolver.reload()
    }
}
