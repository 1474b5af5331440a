/*
 * Registers itself on the given Lifecycle at construction, so no separate attach call is needed,
 * and holds the ad and the lifecycle only weakly, so the observer never keeps either alive. On
 * destroy it passes the ad, if still reachable, to AdLifecycleRegistry.releaseFor.
 */
package com.mibefen.sdk.engine.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import p.haeg.adnetwork.AdLifecycleRegistry
import java.lang.ref.WeakReference

/**
 * Ties an ad (a banner) to the lifecycle of the screen that shows it: when that lifecycle is
 * destroyed, the engine releases what it holds for the ad.
 */
class AdLifecycleObserver(
    ad: Any,
    lifecycle: Lifecycle,
    private val onRelease: () -> Unit
) : DefaultLifecycleObserver {

    val adReference: WeakReference<Any>? = WeakReference(ad)
    val lifecycleReference: WeakReference<Lifecycle>? = WeakReference(lifecycle)

    init {
        lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        adReference?.get()?.let { AdLifecycleRegistry.releaseFor(it) }
    }

    /** Stops observing and releases the ad's engine resources. */
    fun release() {
        // Detaching before onRelease means a later destroy of the lifecycle no longer reaches
        // onDestroy for this ad.
        detach()
        onRelease()
    }

    /** Stops observing, leaving the ad's resources as they are. */
    fun detach() {
        lifecycleReference?.get()?.removeObserver(this)
    }
}
