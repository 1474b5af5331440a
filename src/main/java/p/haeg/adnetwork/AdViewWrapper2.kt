/*
 * Contract for wrappers holding an ad view weakly; adDataProvider returns null unless an
 * implementer overrides it.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

interface AdViewWrapper2<T> {

    fun setAdView(adView: WeakReference<T>)

    fun destroy()
    fun getData(): Any?
    val adDataProvider: HeaderBiddingProperties?
        get() = getDefaultDataProvider(this)

    companion object {
        private fun <T> getDefaultDataProvider(adViewWrapper: AdViewWrapper2<T>): HeaderBiddingProperties? =
            null
    }
}
