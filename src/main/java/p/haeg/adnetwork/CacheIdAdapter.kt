/*
 * Looks up the cache id once, at construction, and stores it. Each later setAdView call passes
 * that stored value to the inherited bid-response handling.
 */
package p.haeg.adnetwork

import android.util.ArrayMap
import java.lang.ref.WeakReference

// Reads the hb_cache_id value from the ad object and uses it to tag the ad view.
class CacheIdAdapter(
    adParams: AdNetworkParams,
    private val refId: AdObjectType
) : PrebidBidParser(adParams) {

    private var cacheId: String? = null

    init {
        // If lookup fails, the error is logged and ignored, and cacheId stays null.
        try {
            loadCacheId()
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

    override fun setAdView(adView: WeakReference<Any>) {
        try {
            // A null cacheId is sent as an empty string, and any exception here is swallowed.
            handleBidResponse(adView, cacheId ?: "")
        } catch (e: Exception) {
        }
    }

    private fun loadCacheId() {
        // The result is non-null only if adRef exists, the match's value is an ArrayMap, and its
        // entry is a String.
        cacheId = (adNetworkParams.adRef?.let {
            MapSearchUtils.findFirst(refId, it, "hb_cache_id", prebidConfig?.pUuid?.getMd())?.value

        } as? ArrayMap<*, *>)?.get("hb_cache_id") as? String
    }

}
