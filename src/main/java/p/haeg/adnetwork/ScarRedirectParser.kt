package p.haeg.adnetwork

import android.util.Base64
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses SCAR redirect payloads.
 *
 * Tracks the most recently observed redirect data and extracts the SCAR metadata.
 */
class ScarRedirectParser {

    /** Snapshot of the most recent SCAR redirect observed in the payload. */
    var scarData: ScarBiddingRedirectData? = null

    /**
     * `unityContentType` values whose value mentions admob and whose name marks a redirection.
     */
    val redirectTypes: List<CreativeType> = CreativeType.values().filter {
        // A type must match both conditions, an admob value and a REDIRECTION name, to count as a
        // redirect.
        it.value.contains("admob") && it.name.contains("REDIRECTION")
    }

    /**
     * Clear any currently tracked redirect metadata, including the pending creative
     * payload.
     */
    fun clearScarData() {
        // The tag is cleared before the reference is dropped, so other holders of this object also
        // lose the creative.
        scarData?.clearRawTag()
        scarData = null
    }

    /**
     * Parse the provided [rawJson] and [innerJson] and populate [scarData]
     * with an adapter name plus the raw creative extracted through [tagFinderFun].
     *
     * @param rawJson The full JSON token containing the `hbMeta` block.
     * @param innerJson The payload token that holds the creative as a `content` string.
     * @param tagFinderFun Callback that resolves the creative string from the inner JSON.
     * @throws JSONException When the `content` string of `innerJson` cannot be parsed.
     */
    @Throws(JSONException::class)
    fun parseRedirect(
        rawJson: JSONObject,
        innerJson: JSONObject,
        tagFinderFun: (innerJson: JSONObject?) -> String?
    ) {
        // Each call replaces the earlier data with a new, pending instance.
        scarData = ScarBiddingRedirectData(
            adapterName = extractAdapterName(rawJson),
            rawTag = tagFinderFun(JSONObject(innerJson.optString("content")))
        )
    }

    /** Returns `true` when the provided [unityContentType] should be treated as a SCAR redirect. */
    fun isRedirectType(unityContentType: CreativeType): Boolean =
        redirectTypes.contains(unityContentType)

    /** Extract the adapter/bidder identifier embedded in the Unity creative payload. */
    fun extractAdapterName(outerJson: JSONObject): String {
        // Any failure during decoding or parsing yields an empty name instead of an exception.
        return runSafely {
            (findJsonValue(outerJson, "hbMeta") as String?)?.let { hbB64 ->
                val decoded = Base64.decode(hbB64, Base64.DEFAULT)
                val hbJson = JSONObject(String(decoded))
                val isHb = hbJson.optBoolean("isHB")
                val dspId = hbJson.optString("dspid")
                // A name is returned only for header-bidding payloads with a non-blank dspid;
                // otherwise it is empty.
                return@runSafely if (isHb && dspId.isNotBlank()) dspId else ""
            }
        } ?: ""
    }
}
