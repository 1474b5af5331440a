/*
 * Adapts Mintegral banner ads to BaseAdController2 and reports load and display events to a
 * web-view event tracker. Construction loads the BannerWvConfig and runs verification.
 * initAdAdapter then wraps the ad object and that config in a MintegralBannerAd stored as
 * adSource. onAdLoaded and setAdObject each start a tracker run, with the loaded view or the
 * foreground activity respectively.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class MintegralBannerAdapter constructor(adNetworkParams: AdNetworkParams) :
    BaseAdController2(adNetworkParams, createBannerController(adNetworkParams), true) {

    private lateinit var config: BannerWvConfig


    init {
        // Must run before anything reads the lateinit config, such as reportAdEvent or
        // initAdAdapter; the cast throws if the stored adapter object is not a BannerWvConfig.
        loadConfig()
        processVerification(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null
        )
    }

    private fun loadConfig() {
        config =
            AdSdkManager2.getDefaultInstance()
                .getAdapterObject(AdSdk.MINTEGRAL, AdFormat.BANNER) as BannerWvConfig
    }

    private fun reportAdEvent(from: Any?, funcName: String) {
        // The source object is held weakly, so the tracker does not keep the view or activity
        // alive; md falls back to 5 when the config gives none.
        eventTracker.start(
            WebViewExtractorParams(
                coroutineScope = adNetworkParams.scope,
                extractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Default,
                reflectionId = AdObjectType.MINTEGRAL_NATIVE_BANNER_WEBVIEW,
                from = WeakReference(from),
                md = this.config.getWvConfig().getMd() ?: 5,
                jsWrapperFlow = adTracker,
                adNetworkClass = MintegralBannerAdapter::class.java,
                functionName = funcName,
                params = adHandler?.getAdParams(),
                resultCallback = null
            )
        )
    }

    override fun extractJson(data: Any): JSONObject? {
        // Besides extracting, this installs the ad unit config as the handler's listener; the
        // result is the ad data only when it is a JSONObject, otherwise null.
        adSource?.getAdUnitConfig()?.let {
            adHandler?.setAdListener(it)
        }
        return adNetworkParams.ad?.getData().let {
            if (it is JSONObject) it else null
        }
    }

    override fun extractAdObject(view: Any?) = null

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // webViewMode is only switched on here, never back off.
        if (adNetworkParams.ready || (adSource as? DefaultAdData)?.getDataType() == AdDataType.JSON) {
            webViewMode = true
        }
        reportAdEvent(adNetworkView, "onAdLoaded")
    }

    override fun initAdAdapter(adObject: Any?, instanceInfo: AdInstanceInfo?) {
        // Without instance info, adSource keeps its previous value.
        instanceInfo ?: return
        runSafely {
            adSource =
                MintegralBannerAd(
                    adObject, instanceInfo, config
                )
        }
    }

    override fun extractAd(view: Any?, adContent: String?): Any? {
        // Unlike extractJson, this returns the data whatever its type.
        return adNetworkParams.ad?.getData()
    }

    override fun setAdObject(view: Any?) {
        super.setAdObject(view)
        reportAdEvent(ForegroundActivityManager.getForegroundActivity(), "onAdDisplayed")
    }

    companion object {
        /**
         * Lives in the companion because it builds a superclass constructor argument, before any
         * instance member exists; it passes an empty display-activity list and an
         * EmptyDataListener as muter.
         */
        fun createBannerController(adNetworkParams: AdNetworkParams): p.haeg.adnetwork.FeatureFlowController {
            return p.haeg.adnetwork.FeatureFlowController(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.MINTEGRAL,
                    displayActivityClassNameList = emptyList(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.getPlacementId(),
                    playerMuter = p.haeg.adnetwork.EmptyDataListener()
                )
            )
        }
    }
}
