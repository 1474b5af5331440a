/*
 * Builds the set of ad feature flows for one presented ad, wires each into the event bus, and
 * announces when every flow has reported completion. The init block creates the flows in a fixed
 * order, then starts them and launches a collector. Each flow's completion lambda appends a class
 * name to featureNames, and the collector publishes ON_ALL_FEATURES_DONE once the number of names
 * reaches the number of flows. destroy unsubscribes and stops every flow and releases the params,
 * after which the flows list is null and the flow accessors return null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAdFlow
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdAction
import com.mibefen.sdk.engine.features.ltv.LtvAdFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect

class FeatureFlowController(
    var featuresParams: FeaturesParams?
) {
    private var job: Job? = null

    /**
     * Nullable so destroy can drop it; after that each use of flows is skipped or yields null.
     */
    private var flows: MutableList<AdActionTask>? = mutableListOf()

    /**
     * Names of finished features. Duplicates are kept, so one flow finishing twice counts twice
     * toward the total.
     */
    private val featureNames = MutableStateFlow(emptyList<String>())

    /**
     * First fullscreen controller among the flows, or null when the format is neither interstitial
     * nor rewarded or its create returned null.
     */
    val formatFlow: FullscreenAdController?
        get() = flows?.filterIsInstance<FullscreenAdController>()?.getOrNull(0)

    val pollingFlow: AdPlayerController?
        get() = flows?.filterIsInstance<AdPlayerController>()?.getOrNull(0)

    init {
        createAbNormalFlow()
        createLtvFlow()
        createPollingFlow()
        createFormatFlow()
        createClickThresholdFlow()

        // The collector starts last, but because featureNames is a state flow it first sees any
        // names already added during creation, so an early completion is not lost.
        startFlows()
        launchCollector()
    }

    fun stopPollingFlow() = pollingFlow?.stop()
    fun startFormatFlow() = formatFlow?.startTimeLimit()
    fun getHasFormatFlow() = formatFlow != null

    fun addFeatureName(featureName: String) {
        // Replaces the list instead of mutating it, so the state flow sees an unequal value and
        // emits.
        featureNames.value = featureNames.value + featureName
    }

    private fun cancelJob() {
        job?.cancel()
        job = null
    }

    private fun createAbNormalFlow() {
        featuresParams?.let {
            AbNormalAdFlow(it.presentationAdFormat)
                .create { addFeatureName(AbNormalAdFlow::class.simpleName!!) }
                ?.let { flows?.add(it) }
        }
    }

    private fun createClickThresholdFlow() {
        featuresParams?.let {
            ClickThresholdAction(
                it.eventBus,
                it.coroutineScope,
                it.mediationSdk,
                it.adSdk,
                it.presentationAdFormat,
                it.displayActivityClassNameList,
                it.getForegroundClosableObject
            ).create { addFeatureName(ClickThresholdAction::class.simpleName!!) }
                ?.let { flows?.add(it) }
        }
    }

    private fun startFlows() {
        // Each flow fills its event data and starts its filters before the bus subscribes to that
        // data.
        flows?.forEach { flow ->
            flow.fillEventsData()
            flow.monitorFilters()
            featuresParams?.eventBus?.subscribeAll(flow.eventsData)
        }
    }

    private fun createFormatFlow() {
        featuresParams?.let {
            // Only interstitial and rewarded formats get a format flow; any other format leaves it
            // absent.
            val createFlow: FullscreenAdController? = when (it.presentationAdFormat) {
                AdFormat.INTERSTITIAL -> {
                    InterstitialCachedAdapter(
                        it.eventBus,
                        it.coroutineScope,
                        it.mediationSdk,
                        it.adSdk,
                        it.displayActivityClassNameList,
                        it.getForegroundClosableObject
                    )
                }

                AdFormat.REWARDED -> {
                    RewardedAdFlow(
                        it.eventBus,
                        it.coroutineScope,
                        it.mediationSdk,
                        it.adSdk,
                        it.displayActivityClassNameList,
                        it.adUnitId,
                        it.getForegroundClosableObject
                    )
                }

                else -> {
                    null
                }
            }

            // The name added is the base class name, so both adapters report the same feature
            // name.
            createFlow?.create { addFeatureName(FullscreenAdController::class.simpleName!!) }
                ?.let { flows?.add(it) }
        }
    }

    private fun createLtvFlow() {
        // Unlike the other creators this runs even without params, passing a null format when
        // featuresParams is null.
        LtvAdFlow(featuresParams?.presentationAdFormat).create {
            addFeatureName(
                LtvAdFlow::class.simpleName!!
            )
        }
            ?.let { flows?.add(it) }
    }

    private fun createPollingFlow() {
        featuresParams?.let {
            AdPlayerController(
                it.coroutineScope,
                it.eventBus,
                it.playerMuter
            ).create { addFeatureName(AdPlayerController::class.simpleName!!) }
                ?.let { flows?.add(it) }
        }
    }

    private fun launchCollector() {
        // collect the flow features until all features are done!
        job = ScopeProvider.sharedScope.launch {
            featureNames.collect {
                flows?.let { featureFlows ->
                    if (it.size >= featureFlows.size) {
                        // Throws if the job was already cancelled, for example by destroy, so
                        // nothing is published after teardown.
                        ensureActive()
                        featuresParams?.eventBus?.publish(AdEventType2.ON_ALL_FEATURES_DONE, true)

                        // Cancelling the collector's own job ends the collection after this
                        // emission.
                        cancelJob()
                    }
                }
            }
        }
    }

    fun destroy() {
        // The collector is cancelled first so it cannot publish while the flows are being torn
        // down.
        cancelJob()
        // cancel all flows
        flows?.forEach { flow ->
            featuresParams?.eventBus?.unsubscribeAll(flow.eventsData)
            // Each flow is unsubscribed from the bus and its event data emptied before it is
            // stopped.
            flow.eventsData.clear()
            flow.stop()
        }
        flows?.clear()
        flows = null

        featuresParams?.release()
        featuresParams = null
    }
}
