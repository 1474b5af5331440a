/*
 * Loads Pangle rewarded ads on behalf of the publisher. The base class receives adLoadListener
 * from createAdObject. A successful load stores the ad weakly, attaches the interaction listener
 * and builds mediation info. Then, in a coroutine, it creates a PangleRewardedAdapter2 before
 * notifying the publisher's listener on the main thread. Load errors go straight to the publisher,
 * while show, click and dismiss events are forwarded to the adapter held in adNetworkHandler.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleRewardedAdapter3(mediationParams: MediationParams) : AdUnitController<PAGRewardedAd>(mediationParams) {
    /**
     * The cast throws ClassCastException at construction when the publisher's listener is not a
     * PAGRewardedAdLoadListener.
     */
    var loadListener: PAGRewardedAdLoadListener = mediationParams.adListener as PAGRewardedAdLoadListener

    init {
        refresh()
    }

    val adLoadListener: PAGRewardedAdLoadListener = object : PAGRewardedAdLoadListener {
        override fun onAdLoaded(rewardedAd: PAGRewardedAd) {
            restart()
            // adObjectRef has to be set before createAdInfo runs, because createAdInfo reads the
            // tag id from this same ad through it.
            adObjectRef = WeakReference(rewardedAd)
            rewardedAd.setAdInteractionListener(listener)
            val mediationInfo = createAdInfo(rewardedAd, null, null)
            mediationInfo.setSdkVendor(AdSdk.PANGLE)
            // Both the adapter creation and the publisher callback run inside this launch, so
            // neither happens when scope is null. The publisher hears about the load only after
            // the new adapter has processed onAdLoaded.
            scope?.launch {
                adNetworkHandler = PangleRewardedAdapter2(
                    AdNetworkParams(
                        eventsBridge = listenerHub,
                        mediatorExtraData = mediationInfo,
                        loadedAd = rewardedAd,
                        eventBus = eventDispatcher,
                        publisherEventsBridge = ahListener,
                    )
                ).apply { onAdLoaded(rewardedAd) }
                
                withContext(Dispatchers.Main) {
                    loadListener.onAdLoaded(rewardedAd)
                }
            }
        }

        override fun onError(code: Int, message: String) {
            loadListener.onError(code, message)
        }
    }

    val listener: PAGRewardedAdInteractionListener = object : PAGRewardedAdInteractionListener {
        override fun onAdShowed() {
            listenerHub.markDisposed()
            adNetworkHandler?.setAdObject(adObjectRef?.get())
        }

        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
        }

        override fun onAdDismissed() {
            adNetworkHandler?.onAdClosed()
        }

        override fun onUserEarnedReward(item: PAGRewardItem?) {

        }

        override fun onUserEarnedRewardFail(code: Int, message: String?) {

        }
    }

    override fun createAdObject(): PAGRewardedAdLoadListener {
        return adLoadListener
    }

    override fun prepareAd() {}
    override fun startAd() {}
    override fun stopAd() {}

    override fun createAdInfo(
        view: PAGRewardedAd?,
        creativeId: String?,
        excludedData: Any?,
    ) = AdInstanceInfo(
        AdSdk.PANGLE,
        view ?: Any(),
        AdFormat.REWARDED,
        adObjectRef.get()?.mediaExtraInfo?.get("tag_id") as? String
    )
}
