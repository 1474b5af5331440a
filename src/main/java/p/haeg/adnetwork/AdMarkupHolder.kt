/*
 * Pulls the winning bid out of a Moloco fullscreen ad object and exposes its creative id and
 * markup through the BaseAdInfo getters. setAdView does all the parsing: MapSearchUtils finds a
 * JSON bid response inside the ad object using the config's key and md, and the first bid of the
 * first seatbid supplies the creative id and markup. The markup is kept only when it is VAST or
 * XML, which also switches the type to VAST and VIDEO. The getters report whatever setAdView left,
 * or MRAID, HTML, an empty name and null data by default. release resets the parsed fields but
 * leaves adDataType and rendererType as they were.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.moloco.sdk.publisher.FullscreenAd

import java.lang.ref.WeakReference

import org.json.JSONObject

internal class AdMarkupHolder(
    private val config: AdNetworkConfigReader?,
    private val dataRefId: AdObjectType,
) : BaseAdInfo<Any?>() {

    private var bidResponse: JSONObject? = null
    private var adViewRef: WeakReference<Any?>? = null
    private var creativeId: String = ""
    private var adDataType = AdDataType.MRAID
    private var rendererType = CreativeType.HTML
    private var data: String? = null

    override fun setAdView(adView: WeakReference<Any?>) {
        // A non-blank creativeId means an earlier call already parsed a bid, so later calls do
        // nothing until release empties it; the FullscreenAd cast only runs when that class can be
        // loaded.
        if (creativeId.isBlank() &&
            AdUtils.isClassLoadable("com.moloco.sdk.publisher.FullscreenAd")
        ) {
            // Any object other than a FullscreenAd gives a reference to null, and everything below
            // is skipped.
            adViewRef = WeakReference(adView.get() as? FullscreenAd)
            if (adViewRef?.get() != null) {
                config?.dataDetails?.let { dataDetails ->
                    val search =
                        MapSearchUtils.findFirst(
                            dataRefId,
                            adViewRef?.get()!!,
                            dataDetails.key,
                            dataDetails.md,
                        )
                    search?.result?.let { json ->
                        val adResponse = JSONObject(json)
                        val jsonArray = adResponse.optJSONArray("seatbid")
                        // Only seatbid[0].bid[0] is read, and getJSONObject throws a JSONException
                        // if either array is empty.
                        val seatBidObject = jsonArray?.getJSONObject(0)?.getJSONArray("bid")?.getJSONObject(0)
                        if (seatBidObject != null) {
                            // optString gives an empty string when a key is missing, so a bid
                            // without "crid" leaves creativeId blank and parsing can run again on
                            // the next call.
                            creativeId = seatBidObject.optString("crid")
                            data = seatBidObject.optString("adm")
                        }
                        // The response is stored even when no bid object was found.
                        bidResponse = adResponse
                    }
                }
                data?.let {
                    // The prefix check ignores case, so markup starting "<vast" is kept; anything
                    // else, such as HTML, becomes null, and adDataType stays MRAID.
                    if (it.startsWith("<VAST", true) ||
                        it.startsWith("<?xml", true)
                    ) {
                        adDataType = AdDataType.VAST
                        rendererType = CreativeType.VIDEO
                    } else {
                        data = null
                    }
                }
            }
        }
    }

    override fun getRefData(): Nothing? {
        return null
    }

    override fun getAdDataType(): AdDataType = adDataType

    override fun getFormat(): CreativeType = rendererType

    override fun getName(): String = creativeId

    override fun release() {
        bidResponse = null
        adViewRef?.clear()
        adViewRef = null
        data = null
        creativeId = ""
    }

    override fun getData(): String? = data

    override fun destroy() {
        // nothing to do
    }
}
