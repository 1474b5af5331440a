/*
 * Holds weak references to an ad and its reward listener, plus the bus, scope and config that a
 * reward interceptor needs.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

data class MediationRewardInterceptorParams<T>(
    val weakRefOfAd: WeakReference<Any>,
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val config: AdSizeProvider,
    val weakRefOfRewardListener: WeakReference<T>?,
) {
    fun clearRefs() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }
}
