package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * VastContentEnricher
 *
 * This enricher processes VAST (Video Ad Serving Template) XML content. It extracts
 * the VAST XML from a CDATA wrapper, unescapes it and then sanitizes the content.
 */
class VastContentEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    EnrichmentManager(coroutineDispatcher), ParamsEnricher {

    /**
     * Enriches the content of the ge_vast_content field.
     *
     * @param params The AdContextHolder object being enriched.
     * @param dataEnricherCallback The callback to be called after enrichment.
     */
    override fun enrich(
        params: AdContextHolder,
        dataEnricherCallback: EnrichedParamsListener
    ) {
        // Use standard enrichment structure to manage the callback, but pass the sanitization
        // method as the value calculator for the CONTENT type.
        enrich(
            params,
            dataEnricherCallback,
            ContentType.CONTENT to {
                // Before returning the sanitized content, do our custom XML processing.
                enrichVast(params.contentJson)

                // Then, sanitize the content.
                params.contentJson.sanitizeVast()
            },
        )
    }

    /**
     * Enriches the VAST content field by extracting CDATA if necessary.
     *
     * - If the "ge_vast_content" contains a "</tns:Ad>" tag, it attempts to find and
     *   extract the contents of a CDATA section.
     * - If no CDATA section is found, or if the simple "</tns:Ad>" check fails,
     *   the original JSON object is returned unmodified.
     *
     * @param input The JSONObject to enrich.
     * @return The modified JSONObject, or null when the input is null.
     */
    fun enrichVast(input: JSONObject?): JSONObject? {
        // The input object is changed in place and also returned; a null input yields null.
        return input?.apply {
            optString("ge_vast_content", "").let { vast ->
                // Only content containing a closing </tns:Ad> tag is processed.
                if (vast.contains("</tns:Ad>")) {
                    // If it's a complete tag, look for a CDATA wrapper.
                    val startCdata = vast.indexOf("<![CDATA[")
                    // Content that has the closing tag but no CDATA opener is left unchanged.
                    if (startCdata >= 0) {
                        // This finds the first "]]>" in the whole string, not the first one after
                        // the opener, so it can lie before startIndex or be -1 when the terminator
                        // is missing; safeSubstring receives those indices as they are.
                        val endCdata = vast.indexOf("]]>")
                        // Skip the 9-character opener so that only the wrapped payload is kept.
                        val startIndex = startCdata + "<![CDATA[".length

                        // If a valid CDATA section is found, extract its content.
                        put("ge_vast_content", AdXmlParser.unescapeXmlStrict(
                            AdUtils.safeSubstring(vast, startIndex, endCdata)))
                    }
                    // If the complete tag is not present, or if no CDATA is found,
                    // we fall through and do nothing, leaving the original JSON as is.
                }
            }
        }
    }

}
