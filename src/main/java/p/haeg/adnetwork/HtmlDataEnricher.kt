/*
 * Enriches ad parameters by giving EnrichmentManager's enrich two lambdas keyed by ContentType:
 * one returns the tag and one returns the ad HTML, each with local file URLs rewritten.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class HtmlDataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : EnrichmentManager(coroutineDispatcher), ParamsEnricher {

    override fun enrich(
        params: AdContextHolder,
        dataEnricherCallback: EnrichedParamsListener
    ) {
        enrich(
            param = params,
            dataEnricherCallback = dataEnricherCallback,
            ContentType.TAG to { params.getTag().rewriteFileUrls() },
            ContentType.HTML to { params.getAdHtml().rewriteFileUrls() }
        )
    }

    companion object {
        fun fixFilePrefix(data: String?): String? = data.rewriteFileUrls()

        // Replaces the file:/// scheme of local file URLs with mobile-sdk-file://
        fun String?.rewriteFileUrls(): String? {
            return this?.replace(
                Regex("file:///[\\w\\d./_-]+\\.")
            ) { matchResult ->
                matchResult.value.replace(
                    "file:///",
                    "mobile-sdk-file://"
                )
            }
        }
    }

}
