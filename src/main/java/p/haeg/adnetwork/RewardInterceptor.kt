/*
 * Delivers a reward when the ad is about to be force-closed and drops it when the ad is blocked.
 * Subclasses supply the listener, the item and the grant step. The constructor builds the listener
 * and item from the ad and subscribes to the event bus, and release clears both and unsubscribes.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class RewardInterceptor<L, R>(val params: MediationRewardInterceptorParams<L>) {

    private val listeners = mutableListOf<EventBusParams<*>>()
    private val isDestroyedFlag = AtomicBoolean(false)
    @Volatile
    private var rewardListener: L? = null
    @Volatile
    var rewardItem: R? = null

    init {
        // The ad must still be reachable here, because `!!` throws if the weak reference has
        // already been cleared.
        val ad = params.weakRefOfAd.get()!!
        rewardListener = createRewardListener(ad)
        rewardItem = createRewardItem(ad)
        registerListeners()
    }

    fun destroyIfDone() {
        // Skips only a repeat call made after everything has been cleared. Any other call marks
        // the instance destroyed and releases again.
        if (isDestroyedFlag.get() && rewardListener == null && rewardItem == null) return
        isDestroyedFlag.set(true)
        release()
    }

    open fun release() {
        rewardListener = null
        rewardItem = null
        params.clearRefs()
        params.eventBus.unsubscribeAll(listeners)
    }

    fun isDestroyed(): Boolean = isDestroyedFlag.get()

    private fun registerListeners() {
        // With no listener nothing is subscribed, so a later release unsubscribes an empty list.
        if (rewardListener != null) {
            listeners.add(EventBusParams<Any?>(AdEventType2.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT) { beforeAdForceClose(it) })
            listeners.add(EventBusParams<Any?>(AdEventType2.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD) { beforeAdForceClose(it) })
            listeners.add(EventBusParams<Array<AdBlockReason>>(AdEventType2.ON_AD_BLOCKED) { onAdBlocked(it) })
            params.eventBus.subscribeAll(listeners)
        }
    }

    private fun beforeAdForceClose(displayedAdView: Any?) {
        grantRewardIfReady()
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>) {
        // Non-blocking reasons leave the reward pending, while any other reason clears it without
        // granting.
        if (!BlockReasonUtil.isNonBlocking(reasons)) {
            release()
        }
    }

    private fun grantRewardIfReady() {
        if (rewardListener == null || rewardItem == null) return
        // The reward is delivered on the main thread; the state is checked again there since it may have been released
        ScopeProvider.sharedScope.launch(Dispatchers.Main) {
            val listener = rewardListener
            val item = rewardItem
            if (listener == null || item == null) return@launch
            rewardAndRelease(listener, item)
            destroyIfDone()
        }
    }

    /**
     * Synchronized so that the grant and release of one instance never interleave with another
     * synchronized call on the same instance.
     */
    @Synchronized
    private fun rewardAndRelease(rewardListener: L, rewardItem: R) {
        grantReward(rewardListener, rewardItem)
        release()
    }

    abstract fun createRewardListener(ad: Any): L?
    abstract fun createRewardItem(ad: Any): R?
    abstract fun grantReward(rewardListener: L?, rewardItem: R?)
}
