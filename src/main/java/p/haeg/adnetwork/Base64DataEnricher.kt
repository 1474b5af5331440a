/*
 * Decodes Base64-encoded tag and html values of an ad context after fixing their file prefix. Each
 * key is computed through the shared enrichment routine on the given dispatcher, which is Default
 * unless another is passed.
 */
package p.haeg.adnetwork

import android.util.Base64
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class Base64DataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : EnrichmentManager(coroutineDispatcher), ParamsEnricher {

    override fun enrich(params: AdContextHolder, dataEnricherCallback: EnrichedParamsListener) {
        enrich(
            params,
            dataEnricherCallback,
            EnricherKey.TAG to {
                decodeBase64(HtmlDataEnricher.fixFilePrefix(params.tag))
            },
            EnricherKey.HTML to {
                decodeBase64(HtmlDataEnricher.fixFilePrefix(params.html))
            }
        )
    }

    /**
     * Null or empty input comes back as is, and so does input that is not Base64 or fails to
     * decode. Callers get either decoded UTF-8 text or the unchanged input.
     */
    fun decodeBase64(data: String?): String? {
        if (data.isNullOrEmpty()) return data
        return if (AppUtils.isBase64(data)) {
            try {
                return String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
            } catch (ignore: Exception) {
                MibeFenLog.ignore(ignore)
                data
            }
        } else {
            data
        }
    }

}
