/*
 * Sits between a myTarget InterstitialAd and the publisher's own listener. createAdObject hands
 * out the internal interstitialListener, which reports each event to the current adNetworkHandler
 * and then forwards it to the saved publisher listener. startAd takes that publisher listener from
 * the mediation params or from the ad's current listener, never the wrapper itself. On load, the
 * ad is described as an AdInstanceInfo and passed in a coroutine to MyTargetAdapterFactory; the
 * AdController it returns becomes adNetworkHandler before onLoad reaches the publisher on the main
 * thread.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.InterstitialAd
import com.my.target.ads.InterstitialAd.InterstitialAdListener
import com.my.target.common.models.IAdLoadingError

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MyTargetInterstitialAdapter3(private val mediationParams: MediationParams) :
    AdUnitController<InterstitialAd>(mediationParams) {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so refresh() runs
     * while listener and interstitialListener are still unset.
     */
    init {
        refresh()
    }

    var listener: InterstitialAdListener? = null

    override fun startAd() {
        // The takeIf check keeps the wrapper from being saved as the publisher listener, where
        // each forwarded event would call back into itself; if neither source offers a different
        // listener, the previous one is kept.
        listener = (mediationParams.adListener as? InterstitialAdListener
            ?: (adObjectRef?.get() as? InterstitialAd)?.listener)?.takeIf { it !== interstitialListener } ?: listener
    }

    override fun stopAd() {}

    override fun prepareAd() {}

    // Single wrapper instance that reports events and forwards them to the publisher's listener
    private val interstitialListener = object : InterstitialAdListener {
        override fun onClick(ad: InterstitialAd) {
            adNetworkHandler?.onAdClicked()
            listener?.onClick(ad)
        }

        override fun onDismiss(ad: InterstitialAd) {
            // A dismissal is reported as both a close and a stop before the publisher hears of it.
            adNetworkHandler?.onAdClosed()
            adNetworkHandler?.onStop()
            listener?.onDismiss(ad)
        }

        override fun onDisplay(ad: InterstitialAd) {
            listenerHub.markDisposed()
            // The handler receives the ad saved in onLoad, which is null if the weak reference has
            // been cleared.
            adNetworkHandler?.setAdObject(adObjectRef?.get())
            listener?.onDisplay(ad)
        }

        override fun onLoad(ad: InterstitialAd) {
            restart()
            adObjectRef = WeakReference(ad)
            val creativeId = null
            val excludedData: Any? = null
            val adInstanceInfo = createAdInfo(ad, creativeId, excludedData)
            adInstanceInfo.setSdkVendor(AdSdk.MYTARGET)
            // If scope is null, no handler is created and the publisher's onLoad is never called.
            scope?.launch {
                val bridgeProvider = MyTargetAdapterFactory()
                val bridgeRequest = createRequest(ad, adInstanceInfo, "MyTargetMediationAdapter")
                val bridge: AdController? = bridgeProvider.create(bridgeRequest)
                // Until this assignment runs, events see the previous handler or null.
                adNetworkHandler = bridge

                adNetworkHandler?.onAdLoaded(ad)

                withContext(Dispatchers.Main) {
                    listener?.onLoad(ad)
                }
            }
        }

        // A failed load is not reported to the handler and only reaches the publisher.
        override fun onNoAd(error: IAdLoadingError, ad: InterstitialAd) {
            listener?.onNoAd(error, ad)
        }

        override fun onVideoCompleted(ad: InterstitialAd) {
            listener?.onVideoCompleted(ad)
        }

        fun onFailedToShow(ad: InterstitialAd) {}
    }

    override fun createAdObject(): Any? {
        return interstitialListener
    }

    fun getAdSource(ad: InterstitialAd?): String {
        // A null ad or null adSource gives an empty string, which createAdInfo treats as missing.
        return ad?.adSource ?: ""
    }

    /**
     * The chosen id is also written to the adUnitId property, not only into the returned info.
     */
    override fun createAdInfo(view: InterstitialAd, creativeId: String?, excludedData: Any?): AdInstanceInfo {
        // adUnitId is set from the ad source, or the app's unit id when the ad or its source is null.
        adUnitId = getAdSource(view).ifEmpty { mediationParams.mediationUnitId.orEmpty() }
        return AdInstanceInfo(
            AdSdk.MYTARGET,
            view,
            AdFormat.INTERSTITIAL,
            adUnitId,
        )
    }
}
