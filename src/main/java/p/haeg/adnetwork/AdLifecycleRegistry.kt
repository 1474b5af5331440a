package p.haeg.adnetwork

import androidx.lifecycle.Lifecycle
import com.mibefen.sdk.engine.lifecycle.AdLifecycleObserver
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * A centralized registry for managing the lifecycle of monitored ad instances.
 *
 * This registry ensures that:
 * - Active lifecycle observers are tracked **per ad instance**.
 * - Observers can be released or detached for a given ad and removed from the registry.
 *
 * ## Thread Safety
 * The observers are kept in a `ConcurrentHashMap`.
 */
object AdLifecycleRegistry {

    /**
     * Map of weak references to ad objects → their corresponding [AdLifecycleObserver].
     */
    private val adLifecycleObserverMap = ConcurrentHashMap<WeakReference<Any>, AdLifecycleObserver>()

    /**
     * Registers an observer to handle lifecycle events for a monitored ad instance.
     *
     * @param adLifecycleObserver The observer bound to a specific ad.
     */
    fun register(adLifecycleObserver: AdLifecycleObserver) {
        // Only register when the observer holds an ad reference.
        adLifecycleObserver.adReference?.let { adLifecycleObserverMap[it] = adLifecycleObserver }
    }

    /**
     * Unregisters a previously registered observer.
     * This does **not** trigger clean-up (use releaseFor or detachAd for that).
     *
     * @param adLifecycleObserver The observer to remove.
     */
    fun unregister(adLifecycleObserver: AdLifecycleObserver) {
        // Removal relies on the observer returning the same WeakReference instance it was
        // registered under, because WeakReference compares by identity.
        adLifecycleObserver.adReference?.let { adLifecycleObserverMap.remove(it) }
    }

    /**
     * Releases and removes the observer registered for a specific ad object.
     *
     * @param ad The ad instance whose observer should be cleaned up.
     */
    fun releaseFor(ad: Any) {
        // Lookup is a linear scan that compares referents by identity; keys whose ad has already
        // been collected stay in the map until they are removed explicitly.
        adLifecycleObserverMap.keys.firstOrNull { it.get() === ad }?.let { weakRef ->
            // release the ad lifecycle
            adLifecycleObserverMap[weakRef]?.release()
            // The observer is removed only after release() has run, so it is still registered
            // while it releases.
            adLifecycleObserverMap.remove(weakRef)
        }
    }

    /**
     * Determines whether an ad instance is still tied to a living context.
     *
     * @param ad The ad object to check.
     * @return true if the ad is tied to a started or resumed lifecycle.
     */
    fun isAdActive(ad: Any?): Boolean {
        return ad?.let {
            // An ad that was never registered, or whose reference has been cleared, counts as
            // inactive.
            val adRef = adLifecycleObserverMap.keys.firstOrNull { it.get() === ad } ?: return false
            val observer = adLifecycleObserverMap[adRef]
            val lifecycleRef = observer?.lifecycleReference
            // This assumes lifecycleReference holds a Lifecycle; any other non-null referent makes
            // the cast throw ClassCastException.
            val owner = lifecycleRef?.get() as androidx.lifecycle.Lifecycle?
            val state = owner?.currentState ?: return@let false

            // Only STARTED and RESUMED count as active; CREATED, INITIALIZED and DESTROYED do not.
            state == androidx.lifecycle.Lifecycle.State.STARTED ||
                    state == androidx.lifecycle.Lifecycle.State.RESUMED
        } ?: false
    }

    /**
     * Detaches and removes every observer registered for the given ad instance.
     *
     * @param ad The ad instance to detach.
     */
    fun detachAd(ad: Any?) {
        // A null ad does nothing.
        ad?.let {
            // Removing entries while iterating is allowed here because ConcurrentHashMap key
            // iterators are weakly consistent, so no ConcurrentModificationException is thrown.
            // Every key that points to this ad is handled, not just the first.
            adLifecycleObserverMap.keys.forEach { weakRef ->
                if (weakRef.get() === ad) {
                    // detach() is called instead of release(), which releaseFor uses.
                    adLifecycleObserverMap[weakRef]?.detach()
                    adLifecycleObserverMap.remove(weakRef)
                }
            }
        }
    }
}
