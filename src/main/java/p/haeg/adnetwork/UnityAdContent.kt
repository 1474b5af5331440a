/*
 * Turns a Unity ad response string, passed to setAdView in a weak reference, into a creative id,
 * an ad data type, a media type and one payload: VAST text, MRAID markup or a JSON object.
 * setAdView first parses the string into JSON. If there is no "media" object holding a
 * contentType, it reads a "bid" array instead. Otherwise it finds the content object, classifies
 * its contentType and hands the content to the VAST, MRAID or JSON setter. Redirect content types
 * go to ScarRedirectParser instead, with findTagAndDecode as its decoder. Getters such as
 * getSdkVersion, getViewId and getBundleId expose the parsed fields, and release clears them.
 */
package p.haeg.adnetwork

import android.util.Base64
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

class UnityAdContent(
    val adFormat: AdFormat,
) : BaseAdInfo<Any>() {

    /**
     * Also acts as the parse-once guard in setAdView. An empty or missing id leaves the guard
     * open, so a later call parses again.
     */
    private var creativeId: String? = null
    private var jsonData: JSONObject? = null
    private var vastData: String? = null
    private var markup: String? = null
    /**
     * Set only when URL-decoding in findTagAndDecode gives a non-blank string. This happens on
     * both the MRAID path and the redirect path.
     */
    var decodedMarkup: String? = null
        private set
    private var mediaType = CreativeType.UNKNOWN
    private var adDataType = AdDataType.UNKNOWN
    /**
     * Holds the CreativeType whose value matched "contentType". It is used to detect redirects and
     * to choose Base64 decoding for VAST_ENCODED.
     */
    private var redirectType = CreativeType.UNKNOWN

    private val parser = ScarRedirectParser()
    private var unityConfig: InterstitialLegacyConfig? = null

    init {
        loadUnityConfig()
    }

    /**
     * Only rewarded and interstitial formats have a reference type; every other format gives null.
     */
    override fun getRefData(): AdType2? = when (adFormat) {
        AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON
        AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
        else -> null
    }

    override fun getName(): String = creativeId.orEmpty()

    override fun getRefIds(): ScarBiddingRedirectData? = parser.scarData

    override fun getSdkVersion(): String? = markup

    override fun getBundleId(): String? = vastData

    /**
     * Clearing creativeId reopens the setAdView guard. adDataType, mediaType, redirectType and
     * decodedMarkup keep their values.
     */
    override fun release() {
        parser.clearScarData()
        creativeId = null
        jsonData = null
        vastData = null
        markup = null
        unityConfig = null
    }

    override fun refresh() {
        loadUnityConfig()
    }

    override fun destroy() {}

    override fun getData(): JSONObject? = jsonData

    override fun getAdDataType(): AdDataType = adDataType

    override fun getFormat(): CreativeType = mediaType

    override fun getViewId(adView: Any?): String? = markup

    override fun setAdView(adView: WeakReference<Any>) {
        // Parses once per instance, until release clears the id.
        if (!creativeId.isNullOrEmpty()) return
        if (adView.get() !is String) return

        try {
            // A missing "media" object, or one where findJsonObject finds no contentType, sends
            // the whole root to parseBidJson.
            val rootJson = rawStringToJson(adView)
            val innerJson = rootJson.optJSONObject("media")
                ?.findJsonObject("contentType") ?: return parseBidJson(rootJson)

            // The content sits under the first key, in a JSON string under "content", or in the object itself
            val contentJsonObject = runSafely {
                innerJson.optJSONObject(innerJson.keys().next())
                    ?: runSafely { JSONObject(innerJson.optString("content")) }
                    ?: innerJson
            } ?: return

            // optString gives "" when the key is missing, so the guard above stays open.
            creativeId = contentJsonObject.optString("creativeId")

            resolveAdDataType(contentJsonObject)
            // If the content object carries no usable contentType, the type is read from innerJson
            // instead. This is skipped when the first lookup already found a redirect type.
            if (adDataType == AdDataType.UNKNOWN && !parser.isRedirectType(redirectType)) {
                resolveAdDataType(innerJson)
            }

            // Redirect content is handled entirely by the parser. parseAdType and dispatchContent
            // are skipped, so mediaType and adDataType keep their earlier values.
            if (parser.isRedirectType(redirectType)) {
                parser.parseRedirect(rootJson, contentJsonObject) { it?.let(::findTagAndDecode) }
                return
            }

            parseAdType(contentJsonObject)
            dispatchContent(contentJsonObject)
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

    private fun rawStringToJson(adView: WeakReference<Any>): JSONObject {
        val rawJson = extractMarkup(adView)
        // Strips any wrapper around the JSON: "cb({...});" becomes "{...}". With no "{" at all,
        // substring throws, and setAdView's catch absorbs it.
        val trimmed = if (rawJson.startsWith("{")) rawJson else rawJson.substring(rawJson.indexOf("{"), rawJson.lastIndexOf("}") + 1)
        return JSONObject(trimmed)
    }

    private fun resolveAdDataType(json: JSONObject) {
        runSafely {
            redirectType = CreativeType.values().find {
                it.value == json.optString("contentType", "")
            } ?: CreativeType.UNKNOWN

            // Redirect types leave adDataType unchanged.
            if (parser.isRedirectType(redirectType)) return@runSafely

            adDataType = when (redirectType) {
                CreativeType.MRAID_HTML,
                CreativeType.MRAID_HTML_URL,
                CreativeType.MRAID_HTML_VIDEO,
                CreativeType.MRAID_HTML_ENCODED -> AdDataType.MRAID

                CreativeType.VAST,
                CreativeType.VAST_ENCODED -> AdDataType.VAST

                CreativeType.JSON -> AdDataType.JSON

                else -> AdDataType.UNKNOWN
            }
        }
    }

    private fun dispatchContent(data: JSONObject) {
        runSafely {
            val content = data.optString("content")
            when (adDataType) {
                AdDataType.VAST -> setVastContent(content)
                // When "content" is blank, the content object itself is treated as the JSON
                // payload.
                AdDataType.JSON -> parseJsonData(content.takeIf { it.isNotBlank() } ?: data.toString())
                AdDataType.MRAID -> setMarkupFromJson(content)
                else -> Unit
            }
        }
    }

    private fun setMarkupFromJson(adContent: String) {
        val json = JSONObject(adContent)
        markup = findTagAndDecode(json)
    }

    private fun setVastContent(vastContent: String) {
        var finalContent = vastContent
        // Encoded VAST is tried as Base64 first, then as URL-encoded text, then used as is.
        if (redirectType == CreativeType.VAST_ENCODED) {
            finalContent = runSafely {
                String(Base64.decode(vastContent, Base64.DEFAULT), StandardCharsets.UTF_8)
            } ?: runSafely {
                URLDecoder.decode(vastContent, StandardCharsets.UTF_8.name())
            } ?: vastContent
        }
        // Falls back to finalContent whenever decodeUrl returns null.
        this.vastData = finalContent.decodeUrl() ?: finalContent
    }

    private fun parseAdType(json: JSONObject) {
        runSafely {
            // A missing or unrecognised "adType" counts as NORMAL.
            mediaType = when (json.optString("adType", "")) {
                "VIDEO" -> CreativeType.VIDEO
                "MRAID" -> CreativeType.HTML
                else -> CreativeType.NORMAL
            }
        }
    }

    private fun parseJsonData(jsonContent: String) {
        try {
            val json = JSONObject(jsonContent)
            // jsonData is assigned before the landing page is added. If buildPlayStoreUrl throws,
            // jsonData keeps the object without "landing_page".
            jsonData = json
            val url = AppUtils.buildPlayStoreUrl(json.optString("appStoreId"))
            jsonData?.put("landing_page", url)
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

    /**
     * Returns the decoded value when decoding yields something non-blank, otherwise the raw tag
     * value. Returns null when neither tag has a non-blank string.
     */
    fun findTagAndDecode(contentJson: JSONObject): String? {
        return runSafely {
            // First non-blank tag wins; its URL-decoded form is used when decoding succeeds
            listOf("ad_html", "markup").firstNotNullOfOrNull { tagName ->
                (contentJson.findJsonValue(tagName) as String?)
                    ?.takeIf { value -> value.isNotBlank() }
                    ?.let {
                        // If this inner block gives null, the raw value "it" is returned and
                        // decodedMarkup is left unchanged.
                        runSafely {
                            URLDecoder.decode(it, "UTF-8")
                                ?.takeIf { str -> str.isNotBlank() }
                                ?.also { decoded -> decodedMarkup = decoded }
                        } ?: it
                    }
            }
        }
    }

    private fun parseBidJson(root: JSONObject) {
        // Both types are forced to JSON even when no "bid" array exists. In that case jsonData and
        // creativeId stay unset.
        adDataType = AdDataType.JSON
        redirectType = CreativeType.JSON

        (root.findJsonValue("bid") as JSONArray?)
            ?.optJSONObject(0)
            ?.let { bidObj ->
                creativeId = bidObj.optString("creativeId")

                (bidObj.findJsonValue("ext") as JSONObject?)?.let { ext ->
                    val landingPage = (ext.findJsonValue("clickTags") as JSONObject?)
                        ?.findJsonValue("clickURL") as String?

                    val videoUrl = ((ext.findJsonValue("videoData") as JSONObject?)
                        ?.findJsonValue("videoSource") as JSONObject?)
                        ?.findJsonValue("videoformat_mp4") as String?

                    mediaType =
                        if (!videoUrl.isNullOrBlank()) CreativeType.VIDEO else CreativeType.NORMAL

                    // The app data fields stay missing when appData is absent.
                    val appData = ext.findJsonValue("appData") as JSONObject?
                    jsonData = JSONObject().apply {
                        // In org.json, put with a null value removes the key. So fields that are
                        // not found are simply absent from jsonData.
                        put("landing_page", landingPage)
                        put("video_url", videoUrl)
                        put("gameIcon", appData?.optString("appIcon"))
                        put("gameName", appData?.optString("title"))
                        put("description", appData?.optString("description"))
                    }
                }
            }
    }

    private fun loadUnityConfig() {
        // The hard cast throws if the adapter object is null or of another type. Construction and
        // refresh then fail.
        unityConfig = AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.UNITY,
            AdFormat.INTERSTITIAL
        ) as InterstitialLegacyConfig
    }

    // Tries the URL-encoded "adMarkup" field, then Base64, then the raw string
    private fun extractMarkup(adView: WeakReference<Any>): String {
        val markup = runSafely {
            (adView.get() as? String)?.let { info ->
                (JSONObject(info).findJsonValue("adMarkup") as String?)
                    ?.let { URLDecoder.decode(it, StandardCharsets.UTF_8.name()) }
            }
        }
            ?: runSafely {
                // Base64.decode throws on input that is not Base64, which lets the call fall
                // through to the raw string.
                String(Base64.decode(adView.get() as String?, Base64.DEFAULT), StandardCharsets.UTF_8)
            }
        // Gives an empty string when the reference no longer holds a String.
        return markup ?: (adView.get() as? String).orEmpty()
    }
}
