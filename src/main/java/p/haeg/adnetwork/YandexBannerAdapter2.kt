/*
 * Wraps a Yandex banner with its own BannerAdEventListener. Each event goes to the tracking
 * handler first and is then forwarded to the app's original listener, if there is one. On load,
 * the listener restarts the controller, builds ad info and a request for the current banner, and
 * creates the network adapter in a coroutine. The original onAdLoaded reaches the app on the main
 * dispatcher only after that coroutine completes, whether it succeeded, returned early or failed.
 * prepareAd, startAd and stopAd do nothing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class YandexBannerAdapter2(mediationParams: MediationParams) :
    AdUnitController<BannerAdView>(mediationParams) {

    /**
     * This is null when the mediation listener is not a BannerAdEventListener. Events then stop at
     * the handler.
     */
    private var initialListener = mediationParams.adListener as? BannerAdEventListener

    init {
        refresh()
    }

    private val eventListener: BannerAdEventListener = object : BannerAdEventListener {
        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
            MibeFenLog.info("Yandex onAdClicked")
            initialListener?.onAdClicked()
        }

        override fun onAdLoaded() {
            this@YandexBannerAdapter2.restart()
            createAdInfo(adObjectRef.get(), null, null).let {
                createRequest(adObjectRef.get()!!, it, "YandexMediationAdapter").apply {
                    scope.launch {
                        currentRequest = AdNetworkAdapterFactory.createAdapter(this@apply)
                        // When handleNoRequest returns true, the handler is left unchanged and
                        // does not receive the loaded event.
                        if (handleNoRequest(currentRequest, AdFormat.BANNER)) return@launch
                        adNetworkHandler = currentRequest?.getAdapter()
                        adNetworkHandler?.onAdLoaded(currentRequest?.getAdObject())
                    }.invokeOnCompletion {
                        ScopeProvider.instance.sharedScope.launch(Dispatchers.Main) {
                            initialListener?.onAdLoaded()
                        }
                    }
                }
            }
        }

        override fun onImpression(impressionData: ImpressionData?) {
            MibeFenLog.info("Yandex onAdImpression")
            initialListener?.onImpression(impressionData)
        }

        override fun onLeftApplication() {
            // Leaving the app is reported to the handler as a close. On return, the current banner
            // object is set on the handler again.
            adNetworkHandler?.onAdClosed()
            MibeFenLog.info("Yandex onLeftApplication")
            initialListener?.onLeftApplication()
        }

        override fun onReturnedToApplication() {
            adNetworkHandler?.setAdObject(adObjectRef.get())
            MibeFenLog.info("Yandex onLeftApplication")
            initialListener?.onReturnedToApplication()
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            MibeFenLog.info("Yandex onAdFailedToShow")
            initialListener?.onAdFailedToLoad(error)
        }
    }

    override fun prepareAd() {
    }

    override fun startAd() {
    }

    override fun stopAd() {
    }

    override fun createAdObject(): BannerAdEventListener? {
        return eventListener
    }

    override fun createAdInfo(view: BannerAdView?, creativeId: String?, excludedData: Any?): AdInstanceInfo {
        // Every call reports the same fixed unit id, whatever the banner is.
        adUnitId = "demo-banner-yandex"
        return AdInstanceInfo(AdSdk.YANDEX, view!!, AdFormat.BANNER, adUnitId)
    }
}
