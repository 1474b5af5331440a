/*
 * Groups the ad context, the listener to notify and the requested enricher keys.
 */
package p.haeg.adnetwork

internal data class EnrichmentCallbackData(
    val params: AdContextHolder,
    val callback: EnrichedParamsListener,
    val enricherKeys: List<EnricherKey>
)
