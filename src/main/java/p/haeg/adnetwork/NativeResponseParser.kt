/*
 * Turns a native ad JSON response into a YandexExtractionResult. parseNativeAd reads only the
 * first entry of native.ads and copies its title, body, image URL and size, and landing page into
 * a new JSON object. It returns early with an HTML result as soon as a media asset yields markup
 * that extractHtmlMedia accepts. A missing ads array, first ad or assets array gives an empty
 * result.
 */
package p.haeg.adnetwork

import android.util.Base64
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject
import java.nio.charset.StandardCharsets

interface NativeResponseParser {


    object Defaults {
        fun parseNativeAd(parser: NativeResponseParser, jsonString: String, cfg: BannerAdConfig2): YandexExtractionResult {
            val json = JSONObject()
            var creativeId = ""
            // The JSONObject constructor throws JSONException on malformed input, and nothing here
            // catches it.
            val root = JSONObject(jsonString)
            var adMediaType: CreativeType? = CreativeType.NORMAL

            val nativeAds = root.optJSONObject("native")
                ?.optJSONArray("ads")
                ?: return YandexExtractionResult()

            // On an empty ads array, index 0 throws JSONException instead of returning null.
            val adObject = nativeAds[0] as? JSONObject ?: return YandexExtractionResult()
            creativeId = adObject.optString("id") ?: ""

            val assets = adObject.optJSONArray("assets") ?: return YandexExtractionResult()

            for (j in 0 until assets.length()) {
                val asset = assets.optJSONObject(j) ?: continue
                // title and body use getString, which throws when the asset has no value; body is
                // stored under "description".
                when (asset.optString("name")) {
                    "title" -> json.put("title", asset.getString("value"))
                    "media" -> {
                        val valueObj = asset.optJSONObject("value") ?: continue
                        when {
                            // A value holding a nested media object is tried as HTML only; if no
                            // markup is accepted, the asset is skipped without recording an image.
                            valueObj.has("media") -> {
                                extractHtmlMedia(parser, valueObj, cfg.data)?.let { html ->
                                    return YandexExtractionResult(
                                        json = json,
                                        tag = html,
                                        adMediaType = CreativeType.HTML,
                                        creativeId = creativeId
                                    )
                                }
                            }
                            else -> {
                                val imageObj = valueObj.optJSONObject("image") ?: continue
                                json.put("image", imageObj.optString("url"))
                                // opt returns null for a missing key, and put with a null value
                                // leaves that key out of json.
                                json.put("imageW", imageObj.opt("w"))
                                json.put("imageH", imageObj.opt("h"))
                            }
                        }
                    }
                    "body" -> json.put("description", asset.getString("value"))
                }
            }

            val link = adObject.optJSONObject("link")
            // A missing link passes null to put, so landing_page is left out.
            json.put("landing_page", link?.optString("url"))

            // adMediaType is still NORMAL here, because only the HTML early return uses another
            // type.
            return YandexExtractionResult(
                json = json,
                tag = null,
                adMediaType = adMediaType,
                creativeId = creativeId
            )
        }

        /**
         * Returns the markup only when it ends with htmlConfig.key, either as given or after
         * Base64 decoding as UTF-8, and otherwise null. Base64.decode throws
         * IllegalArgumentException on invalid input, which reaches the caller.
         */
        fun extractHtmlMedia(parser: NativeResponseParser, jsonObject: JSONObject, htmlConfig: RefStringConfigAdNetworksDetails): String? {
            return jsonObject.optJSONObject("media")?.optString("html")?.let { html ->
                when {
                    // Markup that already ends with the configured key is used as is
                    html.endsWith(htmlConfig.key) -> html

                    // Otherwise decode it from Base64 and check again
                    else -> String(Base64.decode(html, Base64.DEFAULT), StandardCharsets.UTF_8)
                        .takeIf { it.endsWith(htmlConfig.key) }
                }
            }
        }
    }
}
