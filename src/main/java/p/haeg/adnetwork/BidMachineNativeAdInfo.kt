/*
 * Pulls a creative id, a creative type and a JSON map out of a BidMachine NativeAd. The native
 * adapter config comes from AdSdkManager2 at construction and is fetched again on destroy.
 * setAdView reads the ad once, then parseDataFromAd tries the config's data, titleData and
 * storeURLData entries in that order, searching the ad for a map under each entry's key, and keeps
 * the first non-empty one. release clears the id and JSON so a later setAdView parses again.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import io.bidmachine.nativead.NativeAd
import java.lang.ref.WeakReference
import org.json.JSONObject

class BidMachineNativeAdInfo : BaseAdInfo<Any>() {

    private var adapter: NativeAdConfig? = null
    private var jsonData: JSONObject? = null
    private var creativeId = ""
    /**
     * Starts as NORMAL and is only ever switched to VIDEO; release does not reset it.
     */
    private var creativeType = CreativeType.NORMAL

    init {
        adRefData()
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // Skips work once an id was captured, and skips entirely when the BidMachine class cannot
        // be loaded, guarding the NativeAd reference below; a blank id from a missing auction
        // result lets a later call retry.
        if (creativeId.isNotBlank() || !AdUtils.isClassLoadable("io.bidmachine.nativead.NativeAd")) return

        val bidmachineAd = adView.get() as? NativeAd
        if (bidmachineAd != null) {
            creativeId = bidmachineAd.auctionResult?.creativeId ?: ""

            if (bidmachineAd.hasVideo()) {
                creativeType = CreativeType.VIDEO
            }
            parseDataFromAd(bidmachineAd)
        }
    }

    override fun destroy() {
        adRefData()
    }

    override fun getData(): JSONObject? = jsonData

    override fun getFormat(): CreativeType = creativeType

    override fun getName(): String = creativeId

    override fun getRefData(): AdType2? = AdType2.NATIVE_AD

    override fun release() {
        jsonData = null
        creativeId = ""
    }

    private fun adRefData() {
        adapter = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.BID_MACHINE, AdFormat.NATIVE) as? NativeAdConfig
    }

    private fun parseDataFromAd(nativeAd: NativeAd) {
        // listOfNotNull drops absent entries, so a missing adapter yields an empty list and
        // jsonData ends null.
        val deep = listOfNotNull(adapter?.data, adapter?.titleData, adapter?.storeURLData)

        for (i in deep) {
            try {
                val adMap = findMapAtDepth(adObject = nativeAd, i.key, i.md.toInt())
                if (adMap != null && adMap.isNotEmpty()) {
                    jsonData = JsonUtils.objectToJson(adMap)
                    return
                }
            } catch (ex: Exception) {
                continue
            }
        }
        jsonData = null
    }

    private fun findMapAtDepth(adObject: NativeAd, key: String, maxDeep: Int): Map<*, *>? {
        // Null when no match is found or the matched value is not a Map.
        return MapSearchUtils.findFirstOf(adObject, key, maxDeep)?.value as? Map<*, *>
    }
}
