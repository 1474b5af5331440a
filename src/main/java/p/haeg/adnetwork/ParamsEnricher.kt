/*
 * Contract for enriching an AdContextHolder, with the result delivered through a listener.
 */
package p.haeg.adnetwork

interface ParamsEnricher {
    fun enrich(params: AdContextHolder, dataEnricherCallback: EnrichedParamsListener)
}
