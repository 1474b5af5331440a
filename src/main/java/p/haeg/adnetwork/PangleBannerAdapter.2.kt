package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * Wraps the publisher's load listener, which is passed in as mediationParams.adObject. The cast
 * throws if it is any other type.
 */
class PangleBannerAdapter(
    mediationParams: MediationParams
) : AdUnitController<PAGBannerAd>(mediationParams) {

    private var adLoadListener: PAGBannerAdLoadListener =
        mediationParams.adObject as PAGBannerAdLoadListener

    init {
        refresh()
    }

    private var internalLoadListener = object : PAGBannerAdLoadListener {
        override fun onAdLoaded(bannerAd: PAGBannerAd) {
            restart()
            // The reference is set before createAdInfo(), so the tag_id is read from this ad and
            // not from the previous one.
            adObjectRef = WeakReference(bannerAd)
            // Replaces any interaction listener on the ad. These callbacks go only to the handler.
            bannerAd.setAdInteractionListener(interactionListener)
            val adInfo = createAdInfo(bannerAd, null, null)
            adInfo.setSdkVendor(AdSdk.PANGLE)
            // The handler sees the load before the publisher, which is told on the main thread. If
            // the scope is null, the publisher never gets onAdLoaded.
            mediationCoroutineScope?.launch {
                adNetworkHandler = PangleBannerHandler(
                    AdNetworkHandlerParams(listenerHub, adInfo, bannerAd, eventBus, ahListener)
                )
                adNetworkHandler?.onAdLoaded(bannerAd)
                withContext(Dispatchers.Main) {
                    adLoadListener.onAdLoaded(bannerAd)
                }
            }
        }

        override fun onError(code: Int, message: String) {
            adLoadListener.onError(code, message)
        }
    }

    private val interactionListener: PAGBannerAdInteractionListener = object : PAGBannerAdInteractionListener {
        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
        }

        override fun onAdDismissed() {
            adNetworkHandler?.onAdClosed()
        }

        override fun onAdShowed() {
            adNetworkHandler?.onAdDisplayed(adObjectRef?.get())
        }
    }

    override fun createAdObject(): PAGBannerAdLoadListener {
        return internalLoadListener
    }

    fun createAdInfo(
        view: PAGBannerAd?,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        return AdInstanceInfo(
            AdSdk.PANGLE,
            view ?: Any(),
            AdFormat.BANNER,
            // Placement id comes from the loaded ad's extra info
            adObjectRef.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }

    override fun startAd() {}

    override fun stopAd() {}

    override fun prepareAd() {}
}
