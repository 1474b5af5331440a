/*
 * Implements ParamsEnricher by passing every enrich call and its callback unchanged to one
 * Base64DataEnricher instance.
 */
package p.haeg.adnetwork

internal class DataEnricherHolder : ParamsEnricher {

    private val jobQueue = Base64DataEnricher()

    override fun enrich(params: AdContextHolder, dataEnricherCallback: EnrichedParamsListener) = jobQueue.enrich(params, dataEnricherCallback)
}
