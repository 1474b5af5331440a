/*
 * Pulls creative metadata out of an ad object's string form, which setAdView parses as JSON. A
 * non-blank "adMarkup" string goes to parseDecodedMarkup. Otherwise the "adunit" value is passed
 * through AdUtils.decodeBase64Gzip and must hold an "ads" array, whose first "ad_markup" object
 * goes to parseAdMarkup. That method picks a native-template, video or MRAID branch, and each
 * branch sets adType, dataType and either adData or vmUrl, which the overridden getters then
 * return. release clears the payload fields but keeps creativeId, so once a non-blank id is found,
 * later setAdView calls skip parsing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.URLDecoder

class AdMarkupParser(val adFormat: AdFormat) : BaseAdInfo<Any>() {

    private var adData: JSONObject? = null
    private var vmUrl: String? = null
    private var adId: String? = null
    /**
     * A blank value is the "not parsed yet" guard checked in setAdView.
     */
    private var creativeId: String = ""
    private var adType: CreativeType = CreativeType.UNKNOWN
    private var adViewText: String? = null
    private var dataType: AdDataType = AdDataType.UNKNOWN
    /**
     * parseDecodedMarkup may switch interstitial and rewarded to the _2 variants, and getRefData
     * reports whichever value is current.
     */
    private var jsonType: AdType2 =
        when (adFormat) {
            AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON
            else -> AdType2.NATIVE_AD
        }

    override fun setAdView(adView: WeakReference<Any>) {
        // If the referent is gone, Kotlin's null.toString() gives "null", which JSONObject
        // rejects; the catch below swallows that.
        adViewText = adView.get().toString()

        if (creativeId.isBlank()) {
            adViewText?.let { json ->
                try {
                    var adUnit: String? = null
                    var adMarkupDirect: String? = null
                    val jsonObj = JSONObject(json)
                    // takeIf turns an empty "adMarkup" into null, so it falls through to the
                    // adunit path instead.
                    adMarkupDirect = jsonObj?.optString("adMarkup", null)?.takeIf { it.isNotBlank() }
                    if (adMarkupDirect != null) {
                        parseDecodedMarkup(adMarkupDirect)
                        return
                    }
                    adUnit = jsonObj?.optString("adunit")
                    // A missing "adunit" key reaches the decoder as "", because optString returns
                    // "" rather than null.
                    adUnit = AdUtils.decodeBase64Gzip(adUnit)
                    if (!adUnit.isNullOrBlank()) {
                        val adsArray = JSONObject(adUnit).optJSONArray("ads")
                        if (adsArray != null && adsArray.length() != 0) {
                            // Only the first entry of "ads" is examined; any others are ignored.
                            adsArray.optJSONObject(0)?.let { adJson ->
                                adJson.optJSONObject("ad_markup")?.let { markup ->
                                    parseAdMarkup(markup)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Malformed payloads are ignored.
                }
            }
        }
    }

    /**
     * Missing keys leave creativeId and adId as "", so a markup without "creative_id" lets the
     * next setAdView call parse again.
     */
    fun parseAdMarkup(adMarkup: JSONObject) {
        creativeId = adMarkup.optString("creative_id", "")
        adId = adMarkup.optString("id", "")
        val templateType = adMarkup.optString("template_type", "")
        // A "native" template skips the video check and always yields NORMAL with JSON data.
        if (templateType == "native") {
            adType = CreativeType.NORMAL
            dataType = AdDataType.JSON
            parseNormalMarkup(adMarkup)
            return
        }

        // For example, {"videoUrl":"","ORIGINAL_VIDEO_URL":"v.mp4"} gives "v.mp4", because the
        // blank first value is dropped by takeIf.
        val videoUrl = adMarkup.optString("videoUrl").takeIf { it.isNotBlank() }
            ?: adMarkup.findJsonValue("ORIGINAL_VIDEO_URL") as String?

        if (!videoUrl.isNullOrBlank()) {
            adType = CreativeType.VIDEO
            parseVideoMarkup(adMarkup, videoUrl)
            dataType = AdDataType.JSON
        } else {
            // The MRAID branch stores its result in vmUrl and leaves adData as it was.
            adType = CreativeType.NORMAL
            dataType = AdDataType.MRAID
            parseMraidMarkup(adMarkup)
        }
    }

    override fun getFormat(): CreativeType {
        return adType
    }

    /**
     * Returns "" rather than null when no creative id was found.
     */
    override fun getName(): String? {
        return creativeId
    }

    override fun getRefData(): AdType2? {
        return when (adFormat) {
            AdFormat.NATIVE -> AdType2.NATIVE_AD
            // A banner counts as native only after a JSON branch ran; an MRAID banner, and any
            // format outside the four listed, gives null.
            AdFormat.BANNER -> {
                if (dataType == AdDataType.JSON) AdType2.NATIVE_AD else null
            }
            AdFormat.INTERSTITIAL -> jsonType
            AdFormat.REWARDED -> jsonType
            else -> null
        }
    }

    override fun getVersion(): String? {
        return adId
    }

    /**
     * Only parseMraidMarkup sets vmUrl, so this is null for the JSON branches unless an earlier
     * MRAID parse set it.
     */
    override fun getSdkVersion(): String? {
        return vmUrl
    }

    override fun getData(): JSONObject? {
        return adData
    }

    override fun destroy() {
    }

    /**
     * creativeId, adId, adType and dataType survive, so their getters still answer after release.
     */
    override fun release() {
        vmUrl = null
        adData = null
        adViewText = null
    }

    fun parseDecodedMarkup(adMarkup: String) {
        try {
            // Set before decoding, so dataType stays JSON even when the parse below throws.
            dataType = AdDataType.JSON
            jsonType = when (adFormat) {
                AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON_2
                AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON_2
                else -> jsonType
            }

            adMarkup.let {
                // URL decoding also turns '+' into a space; e.g. "%7B%22creativeId%22%3A7%7D"
                // becomes {"creativeId":7}.
                val adMarkupDecoded = URLDecoder.decode(adMarkup, "utf-8")
                val jsonObj = JSONObject(adMarkupDecoded)
                try {
                    // A numeric id is tried first; a string id is the fallback.
                    val creativeIdRaw = (jsonObj!!.findJsonValue("creativeId") as Int?)?.toString() ?: ""
                    creativeId = (if (creativeIdRaw.isBlank()) null else creativeIdRaw)
                        ?: (jsonObj.findJsonValue("creativeId") as String? ?: "")
                } catch (e: Exception) {
                    creativeId = jsonObj!!.findJsonValue("creativeId") as String? ?: ""
                    MibeFenLog.ignore(e)
                }
                // The decoded object itself is kept, whereas the other branches build a fresh
                // object.
                adData = jsonObj
                // A videoSource value that is not a JSONObject throws here, and the outer catch
                // leaves adType unchanged.
                val videoSourceJson = jsonObj.findJsonValue("videoSource") as JSONObject?
                val isVideo = videoSourceJson?.keys()?.asSequence()?.any { key ->
                    (videoSourceJson.opt(key) as? String)?.endsWith(".mp4", ignoreCase = true) == true
                } == true
                // VIDEO needs at least one string value ending in ".mp4", in any case; non-string
                // values and a missing videoSource give NORMAL.
                adType = if (isVideo) CreativeType.VIDEO else CreativeType.NORMAL
            }
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

    override fun getAdDataType(): AdDataType? {
        return dataType
    }

    fun parseVideoMarkup(adMarkup: JSONObject, videoUrl: String) {

        var landingPage = adMarkup.findJsonValue("landingPage") as String?
        if (landingPage == null) {
            // If both lookups give null, JSONObject.put with a null value leaves "landingPage" out
            // of the result.
            landingPage = adMarkup.findJsonValue("CTA_BUTTON_URL") as String?
        }
        var iconUrl = adMarkup.optString("iconUrl")
        if (iconUrl.isNullOrBlank()) {
            // optString returns "" for a missing key, so "icon" is tried whenever "iconUrl" is
            // absent or blank.
            iconUrl = adMarkup.optString("icon")
        }
        val trackers = JSONArray()
        val trackingArray = adMarkup.optJSONArray("trackingUrls")
        if (trackingArray != null) {
            // Each entry is copied as a string, so the output always holds a "trackers" array,
            // which is empty when "trackingUrls" is missing.
            for (i in 0 until trackingArray.length()) {
                trackers.put(trackingArray.optString(i))
            }
        }
        val description = adMarkup.optString("description")
        val jsonData = JSONObject()
        jsonData.put("landingPage", landingPage)
        jsonData.put("videoUrl", videoUrl)
        jsonData.put("iconUrl", iconUrl)
        jsonData.put("description", description)
        jsonData.put("trackers", trackers)
        adData = jsonData
    }

    fun parseNormalMarkup(adMarkup: JSONObject) {
        var title = ""
        var description = ""
        var landingPage = ""
        var imageUrl = ""

        val templateSettings = adMarkup.optJSONObject("template_settings")
        if (templateSettings != null) {
            val normalReplacements = templateSettings.optJSONObject("normal_replacements")
            if (normalReplacements != null) {
                title = normalReplacements.optString("APP_NAME", "")
                description = normalReplacements.optString("APP_DESCRIPTION", "")
                landingPage = normalReplacements.optString("CTA_BUTTON_URL", "")
            }
            val cacheableReplacements = templateSettings.optJSONObject("cacheable_replacements")
            if (cacheableReplacements != null) {
                val appIcon = cacheableReplacements.optJSONObject("APP_ICON")
                // The APP_ICON url is preferred, and MAIN_IMAGE is used only when it is blank.
                imageUrl = appIcon?.optString("url", "") ?: ""
                if (imageUrl.isBlank()) {
                    val mainImage = cacheableReplacements.optJSONObject("MAIN_IMAGE")
                    imageUrl = mainImage?.optString("url", "") ?: ""
                }
            }
        }

        if (imageUrl.isBlank()) {
            // "vm_url" is the last image fallback, used when neither replacement image gave a url.
            imageUrl = adMarkup.optString("vm_url", "")
        }

        if (landingPage.isBlank()) {
            // The landing page falls back from CTA_BUTTON_URL to the first "clickUrl", then to the
            // first entry under the literal key "download.ctaClick".
            val tpat = adMarkup.optJSONObject("tpat")
            if (tpat != null) {
                val clickUrl = tpat.optJSONArray("clickUrl")
                if (clickUrl != null && clickUrl.length() > 0) {
                    landingPage = clickUrl.optString(0, "")
                }
                if (landingPage.isBlank()) {
                    val download = tpat.optJSONArray("download.ctaClick")
                    if (download != null && download.length() > 0) {
                        landingPage = download.optString(0, "")
                    }
                }
            }
        }

        val jsonData = JSONObject()
        jsonData.put("landingPage", landingPage)
        jsonData.put("description", description)
        jsonData.put("title", title)
        // title, description and landingPage are always written, possibly as ""; image_link is
        // written only when it is non-blank.
        if (imageUrl.isNotBlank()) {
            jsonData.put("image_link", imageUrl)
        }
        adData = jsonData
    }

    fun parseMraidMarkup(adMarkup: JSONObject) {
        // A non-blank "vm_url" is stored directly and ends the method before any markup decoding.
        adMarkup.optString("vm_url", "").let { vmUrlJson ->
            if (!vmUrlJson.isBlank()) {
                vmUrl = vmUrlJson
                return
            }
        }
        var adMarkupJson = adMarkup.optString("adm")
        if (adMarkupJson.isNullOrBlank()) {
            adMarkupJson = adMarkup.optString("adMarkup")
        }

        if (!adMarkupJson.isNullOrBlank()) {
            // "isCompressed" picks which AdUtils decoder runs; if "adm" and "adMarkup" are both
            // blank, vmUrl keeps its earlier value.
            val isAdmInZip = adMarkup.optBoolean("isCompressed", false)

            vmUrl = if (isAdmInZip) {
                AdUtils.decodeBase64Gzip(adMarkupJson)
            } else {
                AdUtils.decodeBase64(adMarkupJson)
            }
        }
    }

}
