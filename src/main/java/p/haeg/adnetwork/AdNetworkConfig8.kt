/*
 * Holds one ad network's parsed configuration: a list of adapter names, a list of UUID regex
 * entries, and reference-detail objects for named JSON sections. The companion's fromJSONObject
 * builds every value into locals first and only then assigns them to a new instance. A
 * JSONException thrown partway through therefore yields null, never a half-filled object. A null
 * input also returns null. Fields are mutable and default to empty lists or null, so an instance
 * made with the constructor alone carries no configuration.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONException
import org.json.JSONObject

open class AdNetworkConfig8 {
    var adapters: List<String> = emptyList()
    var adUuidRegexList: List<RefStringConfigAdNetworksDetails> = emptyList()
    var adData: RefJsonConfigAdNetworksDetails? = null
    var pData: RefGenericConfigAdNetworksDetails? = null
    var adUuid: RefGenericConfigAdNetworksDetails? = null
    var pUuid: RefGenericConfigAdNetworksDetails? = null
    var wv: RefGenericConfigAdNetworksDetails? = null
    var aDialog: RefGenericConfigAdNetworksDetails? = null
    var adpc: RefDynamicPollerConfigAdNetworksDetails? = null

    var eCDialog: RefGenericConfigAdNetworksDetails? = null



    /**
     * Parses to a nullable config, matching the null results for null input or a JSON error.
     */
    companion object : JsonParsable<AdNetworkConfig8?> {

        @JvmStatic
        override fun fromJSONObject(jsonObject: JSONObject?) =
            jsonObject?.let {
                try {
                    val adaptersJsonArray = it.optJSONArray("adapters")
                    val adapters = mutableListOf<String>()
                    adaptersJsonArray?.let { adaptersArray ->
                        for (i in 0 until adaptersArray.length()) {
                            // A missing "adapters" array leaves the list empty. An element that
                            // getString cannot read throws, and the whole parse then returns null.
                            adapters.add(adaptersArray.getString(i))
                        }
                    }
                    val adUuidRegexListJsonArray = it.optJSONArray("ad_uuid_regex_list")
                    val adUuidRegexList = mutableListOf<RefStringConfigAdNetworksDetails>()
                    adUuidRegexListJsonArray?.let { adUuidRegexListArray ->
                        for (i in 0 until adUuidRegexListArray.length()) {
                            // A non-object element makes getJSONObject throw JSONException, which
                            // discards the whole config, not just this entry.
                            adUuidRegexList.add(RefStringConfigAdNetworksDetails(adUuidRegexListArray.getJSONObject(i)))
                        }
                    }

                    // These sections are built with a direct constructor call. optJSONObject
                    // passes null for a missing key, but the field still holds a constructed
                    // object rather than null.
                    val adData =
                        RefJsonConfigAdNetworksDetails(it.optJSONObject("ad_data"))
                    val pData =
                        RefGenericConfigAdNetworksDetails(it.optJSONObject("p_data"))
                    val adUuid =
                        RefGenericConfigAdNetworksDetails(it.optJSONObject("ad_uuid"))
                    val pUuid =
                        RefGenericConfigAdNetworksDetails(it.optJSONObject("p_uuid"))
                    val wv = RefGenericConfigAdNetworksDetails(it.optJSONObject("wv"))
                    val aDialog =
                        RefGenericConfigAdNetworksDetails(it.optJSONObject("a_dialog"))
                    // adpc goes through its own fromJSONObject factory instead, so whether this
                    // field can be null is decided there.
                    val adpc = RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(it.optJSONObject("adpc"))
                    val eCDialog = RefGenericConfigAdNetworksDetails(it.optJSONObject("e_c_dialog"))

                    AdNetworkConfig8().apply {
                        this.adapters = adapters
                        this.adUuidRegexList = adUuidRegexList
                        this.adData = adData
                        this.pData = pData
                        this.adUuid = adUuid
                        this.pUuid = pUuid
                        this.wv = wv
                        this.aDialog = aDialog
                        this.adpc = adpc
                        this.eCDialog = eCDialog
                    }
                } catch (_: JSONException) {
                    // Only JSONException is caught. Other exceptions from the detail constructors
                    // propagate to the caller.
                    null
                }
            }
    }

}
