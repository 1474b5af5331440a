/*
 * Wraps a Yandex interstitial load so the SDK can track the ad before the publisher sees it. The
 * load listener returned by createAdObject intercepts onAdLoaded: it stores the ad weakly,
 * attaches its own event listener and builds a request. In that request's coroutine scope, it
 * creates a network adapter whose handler then receives the load, click, close and show events.
 * Only after that coroutine ends is the publisher's own load listener, taken from the mediation
 * params at construction, called on the main thread. Load failures go straight to the publisher.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexInterstitialAdapter2(mediationParams: MediationParams) : AdUnitController<InterstitialAd>(mediationParams) {

    private var externalLoadListener: InterstitialAdLoadListener? = null

    init {
        // The value is null when the publisher's listener is not an InterstitialAdLoadListener,
        // and then no load result is forwarded.
        externalLoadListener = mediationParams.adListener as? InterstitialAdLoadListener
        refresh()
    }

    override fun startAd() {}

    override fun stopAd() {}

    override fun prepareAd() {}

    private val loadListener = object : InterstitialAdLoadListener {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            restart()
            adObjectRef = WeakReference(interstitialAd)
            interstitialAd.setAdEventListener(eventListener)
            val adInfo = createAdInfo(adObjectRef.get(), null, null)
            val currentRequest = createRequest(
                interstitialAd,
                adInfo,
                "YandexMediationAdapter"
            )
            // invokeOnCompletion fires however the job ends, including the early return below or
            // an exception, so the publisher still gets onAdLoaded when no adapter is created.
            currentRequest.scope.launch {
                val adNetwork = AdNetworkAdapterFactory.createAdapter(currentRequest)
                    .also { this@YandexInterstitialAdapter2.currentRequest = it }
                // When handleNoRequest returns true, no handler is assigned here for this ad.
                if (handleNoRequest(adNetwork, AdFormat.INTERSTITIAL)) {
                    return@launch
                }
                adNetworkHandler = adNetwork?.getAdapter()
                adNetworkHandler?.onAdLoaded(adNetwork?.getAdObject())
            }.invokeOnCompletion {
                // Hand the loaded ad to the publisher's listener on the main thread.
                ScopeProvider.instance.sharedScope.launch(Dispatchers.Main) {
                    externalLoadListener?.onAdLoaded(interstitialAd)
                }
            }
        }

        // Load failures are forwarded to the publisher listener.
        override fun onAdFailedToLoad(error: AdRequestError) {
            externalLoadListener?.onAdFailedToLoad(error)
        }
    }

    private val eventListener = object : InterstitialAdEventListener {
        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
        }

        override fun onAdDismissed() {
            adNetworkHandler?.onAdClosed()
        }

        override fun onAdShown() {
            // The handler receives the ad object only at show time, read from the weak reference.
            adNetworkHandler?.setAdObject(adObjectRef.get())
        }

        override fun onAdFailedToShow(adError: AdError) {}
        override fun onAdImpression(impressionData: ImpressionData?) {}
    }

    override fun createAdInfo(view: InterstitialAd?, creativeId: String?, excludedData: Any?): AdInstanceInfo {
        adUnitId = view?.info?.adUnitId
        // view!! throws on null; the load path passes the ad just stored from onAdLoaded.
        return AdInstanceInfo(AdSdk.YANDEX, view!!, AdFormat.INTERSTITIAL, adUnitId)
    }

    override fun createAdObject(): InterstitialAdLoadListener = loadListener

}
