/*
 * Enriches an ad's tag and HTML by appending a click URL as an HTML comment, optionally fixing the
 * file prefix first. The URL comes from the first ad in a response set through setResponse,
 * preferring redirectUrl over click_url. Failing that, it comes from a redirectUrl field found in
 * the tag text itself. The first non-blank URL is cached on the instance, so the response must be
 * set before the first enrichment, and the HTML and every later tag reuse that URL.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

internal class RedirectUrlResolver(
    private val replaceFilePrefix: Boolean = true,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : EnrichmentManager(coroutineDispatcher), ParamsEnricher {
    private var responseJson: JSONObject? = null
    private val redirectKey: String = "redirectUrl"
    private var resolvedUrl: String = ""

    override fun enrich(params: AdContextHolder, dataEnricherCallback: EnrichedParamsListener) {
        enrich(
            params, dataEnricherCallback,
            EnricherKey.TAG to {
                resolveTag(
                    if (isReplaceFilePrefix()) HtmlDataEnricher.fixFilePrefix(params.tag) else params.tag
                )
            },
            EnricherKey.HTML to {
                resolveTag(
                    if (isReplaceFilePrefix()) HtmlDataEnricher.fixFilePrefix(params.html) else params.html
                )
            }
        )
    }

    fun setResponse(response: JSONObject?) {
        responseJson = response
    }

    fun isReplaceFilePrefix(): Boolean = replaceFilePrefix

    fun extractRedirect(tag: String): String {
        // Only the captured value between the quotes is kept; the key and quotes are not part of it.
        return Regex("\"$redirectKey\"\\s*:\\s*\"(.*?)\"").find(tag)?.groupValues?.get(1) ?: ""
    }

    // Appends the click URL, taken from the response or else from the tag, as an HTML comment.
    fun resolveTag(tag: String?): String? = runSafely {
        // For null or blank input the block yields null, and the elvis then returns the original
        // tag unchanged.
        if (tag.isNullOrBlank()) return@runSafely null

        if (resolvedUrl.isBlank()) {
            resolvedUrl = getClickUrl()
            if (resolvedUrl.isBlank())
                resolvedUrl = extractRedirect(tag)
        }

        // Example: tag "<a/>" with URL "u" becomes "<a/> <!-- sdkclickurl:u -->"; when no URL is
        // found, the comment is still added with nothing after the colon.
        return@runSafely "$tag <!-- sdkclickurl:$resolvedUrl -->"
    } ?: tag

    fun getClickUrl(): String {
        responseJson?.let { node ->
            node.findJsonValue<JSONArray>("ads")?.let {
                // Only the first ad is read, and an empty ads array makes getJSONObject throw.
                it.getJSONObject(0).let { adNode ->
                    val redirectUrl: String? =
                        adNode.findJsonValue<String>(redirectKey)
                            .takeIf { url -> !url.isNullOrBlank() }
                            ?: adNode.findJsonValue<String>("click_url")

                    if (redirectUrl != null)
                        return redirectUrl
                }
            }
        }
        return ""
    }
}
