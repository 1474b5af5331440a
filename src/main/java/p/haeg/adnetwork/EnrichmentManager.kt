package p.haeg.adnetwork

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Enriches ad params with collected data, reusing a single [Job] to fetch the data.
 * The [Job] is scheduled on the given [dispatcher]; callbacks registered while it runs
 * are served when it completes.
 */
abstract class EnrichmentManager(private val dispatcher: CoroutineDispatcher) {

    private val callbacks =
        CopyOnWriteArrayList<EnrichmentCallbackData>()
    private val enrichedData = ConcurrentHashMap<ContentType, Any>()

    @Volatile
    private var enrichmentJob: Job? = null

    @Synchronized
    fun register(
        params: AdContextHolder,
        dataEnricherCallback: EnrichedParamsListener,
        dataEnricherKeys: List<ContentType>,
        enrichments: List<DataEnricherParams>
    ) {
        // The callback is queued before the job check so a caller arriving during a running fetch
        // is served on completion.
        callbacks += EnrichmentCallbackData(params, dataEnricherCallback, dataEnricherKeys)
        // Already have the job collecting the data
        if (enrichmentJob != null) {
            if (enrichmentJob?.isCompleted == true) {
                callbacks.forEach { if (callbacks.remove(it)) applyEnrichment(it) }
            }
            return
        }
        // Once set, enrichmentJob is never cleared, so later registrations after completion do not
        // launch a new fetch and are served from whatever data was collected.
        enrichmentJob = launchEnrichment(enrichments)
        enrichmentJob?.invokeOnCompletion {
            // Runs on completion, including cancellation or failure, so callbacks fire even when
            // some data is missing.
            callbacks.forEach { if (callbacks.remove(it)) applyEnrichment(it) }
        }
    }

    private fun launchEnrichment(params: List<DataEnricherParams>) = ScopeProvider.sharedScope.launch(dispatcher) {
        params.forEach { param ->
            param.function.invoke()?.let {
                try {
                    enrichedData[param.type] = it
                } catch (e: Exception) {
                    MibeFenLog.ignore(e)
                }
            }
        }
    }

    private fun applyEnrichment(enrichmentCallbackData: EnrichmentCallbackData) {
        EnrichedDataDispatcher.dispatchEnrichedData(
            param = enrichmentCallbackData.params,
            dataEnricherKeys = enrichmentCallbackData.enricherKeys,
            enrichedDataMap = enrichedData
        )
        enrichmentCallbackData.callback.onParamsEnriched(enrichmentCallbackData.params)
    }

    fun enrich(
        param: AdContextHolder,
        dataEnricherCallback: EnrichedParamsListener,
        vararg enrichments: Pair<ContentType, () -> Any?>
    ) {
        val contentTypes: List<ContentType> = enrichments.map { it.first }
        val enrichmentsParams: List<DataEnricherParams> = enrichments.map {
            DataEnricherParams(it.first, it.second)
        }
        // An empty map means no fetch has produced data yet; if every function returns null, every
        // call keeps registering.
        if (enrichedData.isEmpty()) {
            register(param, dataEnricherCallback, contentTypes, enrichmentsParams)
            return
        }
        // With cached data the caller is served right away on its own thread and the new
        // enrichment functions are not run.
        EnrichedDataDispatcher.dispatchEnrichedData(param, contentTypes, enrichedData)
        dataEnricherCallback.onParamsEnriched(param)
    }
}
