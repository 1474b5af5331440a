/*
 * Forwards every enrich request, with the same params and listener, to one Base64DataEnricher that
 * this object owns.
 */
package p.haeg.adnetwork

class EnrichmentDelegate : ParamsEnricher {
    
    private val pipeline = Base64DataEnricher()
    
    override fun enrich(
        params: AdContextHolder, dataEnricherCallback: EnrichedParamsListener
    ) {
        pipeline.enrich(params, dataEnricherCallback)
    }
}
