/*
 * Declares one callback receiving an AdContextHolder as enriched params.
 */
package p.haeg.adnetwork

interface EnrichedParamsListener {
    fun onParamsEnriched(enrichedParams: AdContextHolder)
}
