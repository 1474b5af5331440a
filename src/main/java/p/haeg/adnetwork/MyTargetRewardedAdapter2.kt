/*
 * Wraps a myTarget RewardedAd in an AdUnitController by installing its own RewardedAdListener.
 * That listener reports lifecycle events to a MyTargetRewardedAdapter handler and relays each
 * callback to the app's listener. On load, the ad is kept in a weak reference, ad info is built,
 * and a new handler is created on the coroutine scope. The app's onLoad then runs on the main
 * thread. startAd must set currentListener before relayed callbacks can reach the app.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd
import com.my.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTargetRewardedAdapter2(val mediationParams: MediationParams): AdUnitController<RewardedAd>(mediationParams) {

    init {
        refresh()
    }

    var currentListener :RewardedAd.RewardedAdListener? = null

    override fun startAd() {
        // Prefers the listener in mediationParams, otherwise the one already set on the held ad.
        // takeIf drops it when it is this adapter's own adListener, so events never relay back
        // into themselves.
        currentListener = ((mediationParams.adListener as? RewardedAd.RewardedAdListener) ?: adObjectRef.get()?.listener)?.takeIf { it !== adListener }
    }

    override fun stopAd() {

    }

    override fun prepareAd() {

    }

    /**
     * What this returns is the relaying listener, not a RewardedAd.
     */
    override fun createAdObject(): Any? {
        return adListener
    }

    private fun RewardedAd?.getAdSource(): String {
        return this?.adSource?:""
    }

    override fun createAdInfo(
        view: RewardedAd,
        creativeId: String?,
        excludedData: Any?
    ): AdInstanceInfo {
        // The ad's source (its Java getter, which may be null), or the app's unit id where it names none.
        adUnitId = view.adSource.orEmpty().ifEmpty { mediationParams.mediationUnitId.orEmpty() }
        return  AdInstanceInfo(
            AdSdk.MYTARGET,
            view,
            AdFormat.INTERSTITIAL,
            adUnitId
        )
    }

    private val adListener = object: RewardedAd.RewardedAdListener
    {
        override fun onClick(ad: RewardedAd) {
            adNetworkHandler?.onAdClicked()
            currentListener?.onClick(ad)
        }

        // The handler is told about the close and then the stop, before the app sees onDismiss.
        override fun onDismiss(ad: RewardedAd) {
            adNetworkHandler?.onAdClosed()
            adNetworkHandler?.onStop()
            currentListener?.onDismiss(ad)
        }

        override fun onDisplay(ad: RewardedAd) {
            // The ad passed on comes from the weak reference, so it is null if the ad was already
            // collected.
            listenerHub.markDisposed()
            adNetworkHandler?.setAdObject(adObjectRef.get())
            currentListener?.onDisplay(ad)
        }

        override fun onLoad(ad: RewardedAd) {
            // restart runs before the new ad is stored, and each load replaces adNetworkHandler.
            restart()
            adObjectRef = WeakReference(ad)
            val info = createAdInfo(ad, null, null).apply {
                setSdkVendor(AdSdk.MYTARGET)
            }
            // When scope is null, no handler is created and the app's onLoad is never called.
            scope?.launch {
                val x = MyTargetRewardedAdapter.currentAd
                adNetworkHandler = MyTargetRewardedAdapter(createRequest(ad, info, "MyTargetMediationAdapter"))
                adNetworkHandler?.onAdLoaded(ad)
                // The app's onLoad runs on the main dispatcher, after the handler's onAdLoaded.
                withContext(Dispatchers.Main) {
                    currentListener?.onLoad(ad)
                }
            }

        }

        // The no-ad and reward events only reach the app listener and are not reported to the
        // handler.
        override fun onNoAd(error: IAdLoadingError, ad: RewardedAd) {
            currentListener?.onNoAd(error, ad)
        }

        override fun onReward(reward: Reward, ad: RewardedAd) {
            currentListener?.onReward(reward, ad)
        }
        fun onFailedToShow(ad: RewardedAd){

        }
    }
}
