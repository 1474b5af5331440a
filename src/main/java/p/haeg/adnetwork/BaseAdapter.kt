/*
 * Lazily builds and caches an ad object, an ad controller and a loader pair, and leaves their
 * creation to subclasses. Both getAdapter and getAdPair call getAdObject first. That way
 * createAdObject runs and its result is recorded on the params before the controller or loader is
 * created. release clears all three, so the next call builds them again. The companion holds one
 * shared parameter map for every subclass.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

abstract class BaseAdapter {
    private var adapter: AdController? = null
    private var adWeakRef: WeakReference<Any>? = null
    private var adLoader: AdPair? = null

    fun getAdapter(): AdController? {
        if (adapter == null) {
            getAdObject()
            adapter = createAdapter()
        }
        return adapter
    }

    fun getAdObject(): Any {
        // Falls back to a new placeholder object when the weak reference is gone, so callers never
        // get null.
        return getAdWeakRef()?.get() ?: Any()
    }

    open fun getAdPair(): AdPair? {
        if (adLoader == null) {
            getAdObject()
            adLoader = createLoader()
        }
        return adLoader
    }

    fun getAdWeakRef(): WeakReference<Any>? {
        if (adWeakRef == null) {
            val adObject = createAdObject()
            adObject?.let { getParams().setAdRef(it) }
            // This wraps params.adRef rather than adObject. A null createAdObject result therefore
            // keeps whatever reference the params already held.
            adWeakRef = WeakReference(getParams().adRef)
        }
        return adWeakRef
    }

    open fun release() {
        adWeakRef?.clear()
        adWeakRef = null
        // The controller is destroyed before it is dropped, while the loader is only dropped.
        adapter?.destroy()
        adapter = null
        setLoader(null)
    }

    open fun setLoader(loader: AdPair?) {
        adLoader = loader
    }

    abstract fun createAdapter(): AdController?
    abstract fun createLoader(): AdPair?
    abstract fun createAdObject(): Any?
    abstract fun getParams(): AdNetworkParams

    /**
     * Creates the ad object and the adapter at once, so what they record on the params is there
     * right after construction.
     */
    fun initialize() {
        getAdapter()
    }


    companion object {

        private var sharedParams: Map<String, Any>? = null

        fun getSharedParams(): Map<String, Any>? = sharedParams

        fun setSharedParams(params: Map<String, Any>?) {
            sharedParams = params
        }

    }


}
