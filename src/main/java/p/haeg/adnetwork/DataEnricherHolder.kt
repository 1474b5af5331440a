package p.haeg.adnetwork

internal class DataEnricherHolder : AdCallback {

    private val jobQueue = Base64DataEnricher()

    /**
     * All enrichment is handed to one Base64DataEnricher owned by this holder.
     */
    override fun enrich(params: AdContextHolder, dataEnricherCallback: EnrichmentCallback) = jobQueue.enrich(params, dataEnricherCallback)
}
