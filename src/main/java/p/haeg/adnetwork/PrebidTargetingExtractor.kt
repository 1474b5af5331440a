/*
 * Decides whether a mediated ad came through Prebid by matching cache ids found in the adapter
 * object against a cache id taken from the ad. Construction loads the mediator's player config,
 * whose md paths guide the map searches. extractMetaData takes the first targeting map that holds
 * one of the cache id keys and strips a "Prebid_" prefix from each value. It then picks a
 * candidate id and returns a bidder object for the ad format when the candidate mentions prebid
 * and contains one of those ids.
 */
package p.haeg.adnetwork

import android.util.ArrayMap
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidTargetingExtractor(val adNetworkParams: AdNetworkParams) : MetaDataExtractorProvider {

    var config: AdNetworkConfig8? = null
    /**
     * The order matters: getPrebidDataMap returns the map for the first key in this list whose
     * search yields a non-empty map.
     */
    val cacheIdKeys = listOf(
        "hb_cache_id_local",
        "hb_cache_id",
        "hb_uuid"
    )

    init {
        loadPrebidConfig()
    }

    override fun extractMetaData(metaDataExtractor: BaseAdInfo<*>?): AdBridgeProvider? {
        // Returns early with null when no adapter object resolves or when Prebid is not supported
        // for this format.
        if (!hasPrebidData() || isPrebidUnsupported()) return null

        val prebidIdMap = getPrebidDataMap()

        val extractedPrebidIds = mutableMapOf<String, String>()
        cacheIdKeys.forEach { key ->
            (prebidIdMap[key] as? String)?.removePrefix("Prebid_")
                ?.takeIf { it.isNotBlank() }
                ?.let { extractedPrebidIds[key] = it }
        }

        // Uses the extractor's data when it is a String, and otherwise falls back to its SDK
        // version string.
        val possibleCacheId = metaDataExtractor?.getData() as? String
            ?: metaDataExtractor?.getSdkVersion()

        val cacheId = when (adNetworkParams.mediatorExtraData.getFormat()) {
            AdFormat.NATIVE -> findCacheIdFromMap(extractedPrebidIds)
            else -> possibleCacheId
        }

        // The "prebid" check ignores case, while each id is matched as a plain substring. For
        // example, a candidate ".../prebid/abc123" with hb_uuid "Prebid_abc123" (stripped to
        // "abc123") produces a match.
        if (cacheId?.contains("prebid", true) == true) {
            extractedPrebidIds.values.forEach { id ->
                if (cacheId.contains(id)) {
                    return createAdByFormat()
                }
            }
        }
        return null
    }

    fun getPrebidDataMap(): ArrayMap<*, *> {
        val prebidData = MediationObjectFactory.resolveAdapterObject(adNetworkParams)

        if (prebidData != null) {
            cacheIdKeys.forEach { key ->
                val prebidMap = extractPrebidMap(prebidData, key)
                if (!prebidMap.isNullOrEmpty()) {
                    return prebidMap
                }
            }
        }
        return ArrayMap<Any, Any>()
    }

    fun hasPrebidData(): Boolean {
        return MediationObjectFactory.resolveAdapterObject(adNetworkParams) != null
    }

    fun isPrebidUnsupported(): Boolean {
        return !AdSdkManager2.getDefaultInstance().isAdapterSupported(
            AdSdk.PREBID,
            adNetworkParams.mediatorExtraData.getFormat()
        )
    }

    fun loadPrebidConfig() {
        AdSdkManager2.getDefaultInstance().getAdapterObject(
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.getFormat()
        )?.let { obj ->
            (obj as? PlayerConfigProvider)?.let {
                config = it.configSource
            }
        }
    }

    /**
     * Tries the keys that produced ids first, then the remaining cache id keys, and returns the
     * first URL-like string found for any of them.
     */
    fun findCacheIdFromMap(prebidIdMap: Map<String, String>): String? {
        prebidIdMap.keys.forEach {

            val result = getPrebidStringValue(it)
            if (!result.isNullOrBlank()) {
                return result
            }
        }

        cacheIdKeys.filterNot { it in prebidIdMap }.forEach { key ->

            val result = getPrebidStringValue(key)
            if (!result.isNullOrBlank()) {
                return result
            }
        }
        return null
    }

    /**
     * Any exception from the search is logged as ignored and turned into null, which
     * getPrebidDataMap treats as "try the next key".
     */
    fun extractPrebidMap(prebidData: Any?, key: String): ArrayMap<*, *>? {
        return try {
            MapSearchUtils.findFirst(
                AdObjectType.UNCACHEABLE,
                prebidData,
                key,
                config?.pUuid?.md
            )?.parent as? ArrayMap<*, *>
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
            null
        }
    }

    /**
     * Only banner, interstitial, rewarded and native formats produce a bidder object; any other
     * format gives null.
     */
    fun createAdByFormat() = when (adNetworkParams.mediatorExtraData.getFormat()) {
        AdFormat.BANNER -> BidderNetworkFactory("")
        AdFormat.INTERSTITIAL -> BidderAdFactory("")
        AdFormat.REWARDED -> UuidBidderLoader("")
        AdFormat.NATIVE -> DefaultBidderAdapter(InAppBiddingBidFactory(), "")
        else -> null
    }

    /**
     * Keeps only results whose value starts with "http". A result whose object is not a String
     * would fail the cast.
     */
    fun getPrebidStringValue(key: String): String? =
            MapSearchUtils.findAll(
                AdObjectType.GAM_PREBID_NATIVE_STRING,
                adNetworkParams.adRef,
                key,
                null,
                config?.adData?.md
            ).find { (it.`object` as String).startsWith("http") }?.`object` as String?

}
