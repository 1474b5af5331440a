/*
 * Rewrites GAM native ad content JSON before it is passed on. For CONTENT data it runs two
 * in-place edits on the JSON from params. The first picks one click action: the one whose type
 * equals the configured native type, or else the last one. It keeps only that action and writes
 * its url into the VAST XML as a ClickThrough. The second replaces each click action url that does
 * not fully match the SDK pattern with a Play Store link. Both edits swallow errors and return the
 * content they were given.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GamNativeDataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : EnrichmentManager(coroutineDispatcher), ParamsEnricher {

    /**
     * The GAM native adapter config is looked up once, at construction. The non-null cast throws
     * if the lookup gives null or another type.
     */
    private val nativeConfig =
        (AdSdkManager2.getDefaultInstance().getAdapterObject(
            AdSdk.GAM,
            AdFormat.NATIVE
        ) as NativeAdConfig2)


    override fun enrich(
        params: AdContextHolder,
        dataEnricherCallback: EnrichedParamsListener
    ) {
        // Only a CONTENT handler is registered. applyClickThrough runs first, so it reads the
        // click urls before rewriteClickUrls may replace them. The lambda yields rewriteClickUrls'
        // result.
        enrich(
            params, dataEnricherCallback,
            ContentType.CONTENT to {
                applyClickThrough(params.getContentJson())
                rewriteClickUrls(params.getContentJson())

            },
        )
    }


    /**
     * Returns null for null content, and otherwise the same object after editing it. Nothing
     * changes when the SDK pattern is null. Regex.matches must match the whole url, so a url that
     * only contains the pattern is replaced. A missing url is read as "", so it is also replaced
     * unless the pattern accepts an empty string.
     */
    private fun rewriteClickUrls(content: JSONObject?): JSONObject? {
        return if (content != null) {
            try {
                AdSdkManager2.getDefaultInstance().pattern?.let { pattern ->
                    pattern.toRegex().let { regex ->
                        content.optJSONObject("tracking_urls_and_actions")
                            ?.optJSONArray("click_actions")?.let { jsonArray ->
                                for (i in 0 until jsonArray.length()) {
                                    // getJSONObject throws on a non-object entry. The catch below
                                    // then stops the loop, so earlier entries stay rewritten and
                                    // later ones keep their urls.
                                    jsonArray.getJSONObject(i).let { jsonObjectInner ->
                                        val url = jsonObjectInner.optString("url")
                                        if (!regex.matches(url)) {
                                            jsonObjectInner.put(
                                                "url",
                                                AppUtils.buildPlayStoreUrl(jsonObjectInner.optString("app_package_id"))
                                            )
                                        }
                                    }
                                }
                            }
                    }
                }
            } catch (e: Exception) {
                // Any failure, including an invalid pattern, is dropped and the content is still
                // returned.
                MibeFenLog.ignore(e)
            }
            content
        } else {
            null
        }
    }

    /**
     * Null input gives null. Content without both "video" and tracking click_actions is returned
     * untouched.
     */
    private fun applyClickThrough(jsonData: JSONObject?): JSONObject? {
        jsonData?.let { content ->
            try {
                // check if valid vast container to apply click through
                if (content.has("video") && content.has("tracking_urls_and_actions")
                    && content.getJSONObject("tracking_urls_and_actions").has("click_actions")
                ) {
                    val clickActionsArray = content.getJSONObject("tracking_urls_and_actions")
                        .getJSONArray("click_actions")

                    // An empty click_actions array leaves everything unchanged.
                    if (clickActionsArray.length() < 1) {
                        return jsonData
                    }

                    // Example: actions with urls A (type 1), B (type 2) and C (type 3), and config
                    // type 2. The loop breaks at B, so the action and url are B. With config type
                    // 5 nothing matches, and the loop ends on C.
                    var fallbackAction = JSONObject()
                    var fallbackUrl: String? = null

                    // iterate all click actions (that have a url) and match type from the relevant config,
                    // if not found, use the last fallback of the iteration.
                    for (i in 0 until clickActionsArray.length()) {
                        fallbackAction = clickActionsArray.getJSONObject(i)
                        if (fallbackAction.has("url")) {
                            fallbackUrl = fallbackAction.optString("url")
                            // optInt defaults to 0, so an action without a type matches only when
                            // the configured type is 0.
                            if (fallbackAction.optInt(
                                    "type",
                                    0
                                ) == nativeConfig.type
                            ) {
                                break
                            }
                        }
                    }

                    // validate final url
                    if (fallbackUrl.isNullOrEmpty()) {
                        // No usable url was found, so click_actions is not replaced yet and the
                        // content is returned unchanged.
                        return jsonData
                    }
                    // replace click actions in tracking obj to hold only fallback action
                    content.getJSONObject("tracking_urls_and_actions")
                        .put("click_actions", JSONArray().put(fallbackAction))

                    // check vast
                    content.getJSONObject("video").let { videoJsonObj ->
                        if (!videoJsonObj.has("vast_xml")) {
                            // By this point click_actions already holds only the chosen action,
                            // even though the VAST is left alone.
                            return jsonData
                        }
                        val vast = videoJsonObj.getString("vast_xml")
                        // if vast already holds click through, we dont enrich
                        if (vast.contains("<ClickThrough")) {
                            // This is a plain text check, so "<ClickThrough" anywhere in the XML
                            // stops the edit.
                            return jsonData
                        }
                        // case a: has video clicks
                        if (vast.contains("<VideoClicks>")) {
                            // Only the first closing VideoClicks splits the text; the rest is kept.
                            val splitVideoClicks = vast.split("</VideoClicks>", limit = 2)
                            // VideoClicks was opened but never closed, so the VAST stays as it is.
                            if (splitVideoClicks.size < 2) {
                                return jsonData
                            }
                            // Example:
                            // "<VideoClicks><ClickTracking>t</ClickTracking></VideoClicks>"
                            // becomes
                            // "...</ClickTracking><ClickThrough><![CDATA[url]]></ClickThrough></VideoClicks>".
                            // The CDATA wrapper keeps characters such as '&' in the url from
                            // needing XML escaping.
                            StringBuilder(splitVideoClicks[0]).append("<ClickThrough>")
                                .append("<![CDATA[").append(fallbackUrl)
                                .append("]]>").append("</ClickThrough>")
                                .append("</VideoClicks>").append(splitVideoClicks[1])
                                .let {
                                    content.getJSONObject("video")
                                        .put("vast_xml", it.toString())
                                }
                        }
                        // case b: doesnt have video clicks
                        else {
                            // Same rule as above: only the first closing Linear splits the text.
                            val splitVideoEndLinked = vast.split("</Linear>", limit = 2)
                            // Without a closing Linear tag there is nowhere to insert a
                            // VideoClicks block.
                            if (splitVideoEndLinked.size < 2) {
                                return jsonData
                            }
                            // A whole new VideoClicks block is inserted just before the first
                            // closing Linear tag.
                            StringBuilder(splitVideoEndLinked[0]).append("<VideoClicks>")
                                .append("<ClickThrough>")
                                .append("<![CDATA[").append(fallbackUrl)
                                .append("]]>").append("</ClickThrough>")
                                .append("</VideoClicks>").append("</Linear>")
                                .append(splitVideoEndLinked[1]).let {
                                    content.getJSONObject("video")
                                        .put("vast_xml", it.toString())
                                }
                        }
                        return jsonData
                    }
                } else {
                    return jsonData
                }
            } catch (e: JSONException) {
                // A malformed field ends the edit. Changes already made, such as the shortened
                // click_actions, stay in place.
                MibeFenLog.ignore(e)
            }
        } ?: return null
        return jsonData
    }
}
