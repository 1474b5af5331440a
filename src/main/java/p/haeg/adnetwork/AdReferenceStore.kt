package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap

/**
 * The engine's references to the ads it inspects, per format: each ad object (or, for banners, its
 * view) with the adapter that inspects it, and the ad unit ids that the app registered.
 */
class AdReferenceStore<T : AdAdapter> {
    private val ads = ConcurrentHashMap<AdFormat, MutableMap<Any, T>>()
    private val adUnitIds = ConcurrentHashMap<AdFormat, MutableSet<String>>()

    fun addAdUnitId(adUnitId: String, adFormat: AdFormat) {
        adUnitIds.getOrPut(adFormat) { ConcurrentHashMap.newKeySet() }.add(adUnitId)
    }

    fun add(adFormat: AdFormat, ad: Any, adapter: T) {
        ads.getOrPut(adFormat) { ConcurrentHashMap() }[ad] = adapter
    }

    fun get(adFormat: AdFormat, ad: Any): T? = ads[adFormat]?.get(ad)

    fun getAdResult(ad: Any, adFormat: AdFormat): AdResult =
        ads[adFormat]?.get(ad)?.resultFor(adFormat) ?: AdResult(AdStateResult.UNKNOWN)

    fun getAdResultByAdUnitId(adUnitId: String, adFormat: AdFormat): AdResult =
        ads[adFormat]?.values?.lastOrNull { it.adUnitId == adUnitId }?.resultFor(adFormat) ?: AdResult(AdStateResult.UNKNOWN)

    /**
     * A native ad comes loaded and the app draws it itself: the engine checks it when asked for its
     * state before the app shows it (its inspector's display check, which then lets go of the ad).
     */
    private fun T.resultFor(adFormat: AdFormat): AdResult = if (adFormat == AdFormat.NATIVE) displayResult else loadResult

    fun removeAd(adFormat: AdFormat, ad: Any) {
        ads[adFormat]?.remove(ad)?.release()
    }

    fun removeBannerViews(views: List<ViewGroup>) {
        views.forEach { removeAd(AdFormat.BANNER, it) }
    }

    fun clear() {
        ads.values.forEach { map -> map.values.forEach { it.release() } }
        ads.clear()
        adUnitIds.clear()
    }

    override fun toString(): String = "ads=${ads.mapValues { it.value.size }}, adUnitIds=$adUnitIds"
}
