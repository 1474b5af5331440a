/*
 * Loads an interstitial through the network's listener callbacks and passes them on to the
 * tracking layer. The private load listener, returned by createAdObject, stores the loaded ad
 * weakly, hooks up the interaction listener and builds the ad info. In a coroutine it then creates
 * the inner adapter before it notifies the external listener. Clicks, dismissals and shows are
 * then forwarded to that inner adapter, and the placement id comes from the stored ad's extra
 * info.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal class PangleInterstitialAdapter3(mediationParams: MediationParams) : AdUnitController<PAGInterstitialAd>(mediationParams) {

    /**
     * The cast throws if the mediation listener is not a PAGInterstitialAdLoadListener.
     */
    private var externalLoadListener: PAGInterstitialAdLoadListener =
        mediationParams.adListener as PAGInterstitialAdLoadListener

    init {
        refresh()
    }

    private var loadListener = object : PAGInterstitialAdLoadListener {
        override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
            restart()
            adObjectRef = WeakReference(interstitialAd)
            interstitialAd.setAdInteractionListener(interactionListener)
            // adObjectRef is assigned first because the placement id is read from it.
            val mediatorExtraData = createAdInfo(interstitialAd, null, null)
            mediatorExtraData.setSdkVendor(AdSdk.PANGLE)
            // With a null scope nothing in this block runs, so neither the inner adapter nor the
            // external listener learns of the load.
            scope?.launch {
                adNetworkHandler = PangleInterstitialAdapter2(
                    AdNetworkParams(
                        listenerHub,
                        mediatorExtraData,
                        interstitialAd,
                        eventDispatcher,
                        ahListener
                    )
                )
                adNetworkHandler?.onAdLoaded(interstitialAd)
                // The external adNetworkHandler runs on the main thread and only after the inner adapter
                // has handled the load.
                withContext(Dispatchers.Main) { externalLoadListener.onAdLoaded(interstitialAd) }
            }
        }

        // Errors go straight to the external listener on the calling thread, and no inner adapter
        // is created.
        override fun onError(code: Int, message: String) {
            externalLoadListener.onError(code, message)
        }
    }

    override fun createAdObject(): PAGInterstitialAdLoadListener {
        return loadListener
    }

    /**
     * Events that arrive before a successful load find adNetworkHandler null and are dropped, except the
     * shown count.
     */
    private val interactionListener = object : PAGInterstitialAdInteractionListener {
        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
        }

        override fun onAdDismissed() {
            adNetworkHandler?.onAdClosed()
        }

        override fun onAdShowed() {
            listenerHub.markDisposed()
            adNetworkHandler?.setAdObject(adObjectRef?.get())
        }
    }

    override fun createAdInfo(
        view: PAGInterstitialAd?,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo = AdInstanceInfo(
        AdSdk.PANGLE,
        view ?: Any(),
        AdFormat.INTERSTITIAL,
        adObjectRef?.get()?.mediaExtraInfo?.get("tag_id") as? String
    )

    override fun prepareAd() {
    }

    override fun startAd() {
    }

    override fun stopAd() {
    }

}
