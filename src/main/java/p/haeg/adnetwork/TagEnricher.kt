/*
 * Supplies the tag during enrichment: a decoded source ID when one has been set, otherwise the
 * params' own tag.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher

internal class TagEnricher(coroutineDispatcher: CoroutineDispatcher) : EnrichmentManager(coroutineDispatcher), ParamsEnricher {

    private var sourceId: String? = null
    private var cachedId: String? = null

    fun setSourceId(sourceId: String?) {
        this.sourceId = sourceId
    }
    override fun enrich(
        params: AdContextHolder,
        dataEnricherCallback: EnrichedParamsListener
    ) = enrich(params, dataEnricherCallback, ContentType.TAG to { resolveTag(params.tag) })

    /**
     * Decoding happens once, and the cached result is reused while it is non-blank, even after
     * setSourceId changes the source.
     */
    private fun resolveTag(tag: String?): String? = sourceId?.let { encodedId: String ->
        if (cachedId.isNullOrBlank()) cachedId = encodedId.decodeUrl()
        cachedId
    } ?: tag

}
