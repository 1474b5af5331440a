/*
 * Ties feature data to the ad lifecycle over an event bus. A load stamps the feature's timestamp,
 * a display runs the action, and preparing the action publishes the feature data as prepared.
 * After release, featureData is null, so later handlers return without effect.
 */
package p.haeg.adnetwork

class MediaResourceHolder(
    var eventBus: EventBus?
) : AdActionTask() {

    var featureData: FeatureData? = FeatureData()

    init {
        fillEventsData()
    }

    override fun fillEventsData() {
        eventsData += EventBusParams<Any?>(AdEventType2.ON_AD_LOADED) { data -> onAdLoaded(data) }
        eventsData += EventBusParams<Any?>(AdEventType2.ON_AD_DISPLAYED) { data -> onAdDisplayed(data) }
    }

    fun onAdDisplayed(data: Any?) {
        performAction()
    }

    fun onAdLoaded(data: Any?) {
        val feature = featureData ?: return
        feature.timestamp = System.currentTimeMillis()
    }

    override fun <T> prepareAction(data: Any?, onResult: ((T) -> Unit)?) {
        notifyFeatureDataPrepared()
    }

    /**
     * Unsubscribes before clearing eventsData, because unsubscribeAll is given that same list of
     * registered params.
     */
    override fun releaseResources() {
        eventBus?.unsubscribeAll(eventsData)
        eventsData.clear()
        featureData?.reset()
        featureData = null
        finish()
    }

    override fun stop() {
        releaseResources()
    }

    fun notifyFeatureDataPrepared() {
        val feature = featureData ?: return
        eventBus?.publish(AdEventType2.ON_FEATURE_DATA_PREPARED, feature)
    }

}
