package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Returns null for a null input; otherwise the same object, updated in place.
 */
fun JSONObject?.sanitizeVast(): JSONObject? {
    return stripHtmlResources()
}

fun JSONObject?.stripHtmlResources(): JSONObject? {
    if (this == null) return null

    val vastContent = this.optString("ge_vast_content", "")

    // Non-greedy match removes each HTMLResource element on its own instead of everything between
    // the first opening and last closing tag; the dot also matches line breaks inside the element.
    val HtmlRegex = Regex("<HTMLResource>.*?</HTMLResource>", RegexOption.DOT_MATCHES_ALL)

    return put(
        "ge_vast_content",
        HtmlRegex.replace(vastContent) { matchResult -> matchResult.value.replace(matchResult.value, "") }
    )
}
