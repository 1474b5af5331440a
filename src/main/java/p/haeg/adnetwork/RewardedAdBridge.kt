/*
 * Connects a PubMatic OpenWrap rewarded ad to the GAM RewardedAd behind it, so that GAM's
 * callbacks reach the publisher's PubMatic listener. The ad, the GAM ad and the listener are all
 * held weakly. getLoadCallback resolves them and, only when all three are still alive, installs a
 * GamFullScreenCallback on the GAM ad and returns a load callback. Callbacks that ReflectionSearch
 * finds reachable from the OpenWrap ad are reused or left in place instead of being replaced.
 * clearReferences drops the weak references and the callbacks this class created.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.pubmatic.sdk.rewardedad.POBRewardedAd

import java.lang.ref.WeakReference

internal class RewardedAdBridge(
    openWrapDFPAd: POBRewardedAd,
    gamRewardedAd: RewardedAd?,
    publisherAdListener: POBRewardedAd.POBRewardedAdListener?,
) {

    var openWrapAdRef: WeakReference<POBRewardedAd?>? = WeakReference(openWrapDFPAd)
    var gamAdRef: WeakReference<RewardedAd?>? = WeakReference(gamRewardedAd)
    var publisherListenerRef: WeakReference<POBRewardedAd.POBRewardedAdListener?>? =
        WeakReference(publisherAdListener)
    /**
     * These fields hold strong references to the callbacks this class creates, until
     * clearReferences sets them to null.
     */
    private var loadCallback: RewardedAdLoadCallback? = null
    private var fullScreenCallback: FullScreenContentCallback? = null

    fun getLoadCallback() =
        bindAndCreateCallback(openWrapAdRef?.get(), gamAdRef?.get(), publisherListenerRef?.get())

    fun bindFullScreenCallback(
        openWrapDFPAd: POBRewardedAd?,
        gamAd: RewardedAd?,
        publisherAdListener: POBRewardedAd.POBRewardedAdListener?,
    ) {
        // If the search finds a FullScreenContentCallback reachable from the OpenWrap ad, the GAM
        // ad's callback is not replaced.
        if (ReflectionSearch.findInstanceCached(
                AdObjectType.UNCACHEABLE,
                FullScreenContentCallback::class.java,
                openWrapDFPAd,
                4,
            ) == null
        ) {
            // With a null GAM ad nothing is bound, and fullScreenCallback keeps its earlier value.
            gamAd?.let {
                fullScreenCallback = GamFullScreenCallback(publisherAdListener, openWrapDFPAd)
                gamAd.fullScreenContentCallback = fullScreenCallback
            }
        }
    }

    fun bindAndCreateCallback(
        openWrapDFPAd: POBRewardedAd?,
        gamAd: RewardedAd?,
        publisherAdListener: POBRewardedAd.POBRewardedAdListener?,
    ): RewardedAdLoadCallback? {
        // Any null argument, such as a listener that has already been collected, makes this return
        // null and bind nothing.
        return if (
            openWrapDFPAd != null &&
            gamAd != null &&
            publisherAdListener != null
        ) {
            // The full-screen callback is bound before the load callback is produced.
            bindFullScreenCallback(openWrapDFPAd, gamAd, publisherAdListener)
            createLoadCallback(openWrapDFPAd, publisherAdListener)
        } else {
            null
        }
    }

    fun createLoadCallback(
        openWrapDFPAd: POBRewardedAd?,
        publisherAdListener: POBRewardedAd.POBRewardedAdListener?,
    ): RewardedAdLoadCallback? {
        // An existing RewardedAdLoadCallback reachable from the OpenWrap ad is returned as it is;
        // only a null result creates a new GamLoadCallback, which is then kept in loadCallback.
        return ReflectionSearch.findInstanceOrNull(
            RewardedAdLoadCallback::class.java,
            openWrapDFPAd,
            1,
        ) ?: run {
            loadCallback = GamLoadCallback(publisherAdListener, openWrapDFPAd)
            loadCallback
        }
    }

    fun clearReferences() {
        // Once the references are cleared, a later getLoadCallback returns null.
        openWrapAdRef?.clear()
        gamAdRef?.clear()
        publisherListenerRef?.clear()
        loadCallback = null
        fullScreenCallback = null
    }
}
