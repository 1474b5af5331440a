/*
 * An event-driven task. fillEventsData binds five ad events to handlers, and each handler updates
 * the one AbNormalAd under the object's lock and then calls performAction. prepareAction turns the
 * current state into a single database save or delete on a one-at-a-time dispatcher. Writes happen
 * only once onParamsReady has set imp_id. Events before that still change the record in memory, so
 * the first write after params carries them too.
 */
package com.mibefen.sdk.engine.features.abnormalads

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import p.haeg.adnetwork.AbNormalAdDTO
import p.haeg.adnetwork.AdActionTask
import p.haeg.adnetwork.AdContextHolder
import p.haeg.adnetwork.AdEventType2
import p.haeg.adnetwork.AdSdkManager2
import p.haeg.adnetwork.AppContext
import p.haeg.adnetwork.EventBusParams
import p.haeg.adnetwork.ScopeProvider

/**
 * Records one shown ad for the abnormal-ads report: its ids once params arrive, then its display,
 * clicks, block and close. A normal close drops the record; a blocked ad keeps it, and an ad that
 * never closes is marked killed on the next start.
 */
internal class AbNormalAdFlow(private val adFormat: AdFormat) : AdActionTask() {

    /**
     * pimp_id and ad_format are fixed at construction; every other field waits for events.
     */
    private val abNormalAd = AbNormalAd().apply {
        pimp_id = AppContext.getSessionUuid().toString()
        ad_format = adFormat.id
    }

    // One write at a time, in the order the events came
    private val dbDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

    override fun fillEventsData() {
        eventsData.add(EventBusParams(AdEventType2.ON_PARAMS_READY, ::onParamsReady))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_DISPLAYED, ::onAdDisplayed))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_CLICKED, ::onAdClicked))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_BLOCKED, ::onAdBlocked))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_CLOSED, ::onAdClosed))
    }

    @Synchronized
    fun onParamsReady(params: AdContextHolder?) {
        // A null params is ignored and leaves imp_id null, so nothing is written yet.
        params ?: return
        abNormalAd.apply {
            imp_id = params.impressionId.toString()
            creative_id = params.creativeId
            unit_id = params.adUnitId
            ad_type = params.adDataType?.id ?: 0
            ad_format_class = params.adFormatCounter?.typeId ?: 0
            // Without a network, ad_network and ad_network_ver keep their defaults of 0 and null.
            params.adNetwork?.let {
                ad_network = it.id
                ad_network_ver = AdSdkManager2.getDefaultInstance().getAdapterVersion(it)
            }
        }
        performAction()
    }

    @Synchronized
    fun onAdDisplayed(ad: Any?) {
        abNormalAd.display_time = System.currentTimeMillis()
        abNormalAd.session_seconds = AppContext.getSessionDurationSeconds().toInt()
        performAction()
    }

    @Synchronized
    fun onAdClicked(ad: Any?) {
        abNormalAd.clicked = true
        abNormalAd.clicks++
        abNormalAd.clicks_timestamp.add(System.currentTimeMillis())
        performAction()
    }

    @Synchronized
    fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        abNormalAd.blocked = true
        abNormalAd.block_time = System.currentTimeMillis()
        // The reasons replace the earlier triggers rather than adding to them, and a null array
        // keeps what was there; reasons with ids 1 and 4 give {1, 4}.
        reasons?.let { abNormalAd.blocked_triggers = it.map { reason -> reason.id }.toMutableSet() }
        // The callback calls finish, so a block ends the task after this action.
        performAction { _: Unit -> finish() }
    }

    @Synchronized
    fun onAdClosed(ad: Any?) {
        abNormalAd.closed = true
        abNormalAd.end_time = System.currentTimeMillis()
        performAction { _: Unit -> finish() }
    }

    /**
     * Writes the record once the ad's impression id is known; an ad that closed without a block
     * ended normally, so its record goes. Without an impression id there is nothing to write.
     */
    override fun <T> prepareAction(data: Any?, onResult: ((T) -> Unit)?) {
        // Without an impression id the callback still runs at once, so the finish callback of an
        // early block or close still runs.
        val impId = abNormalAd.imp_id ?: run {
            onResult?.invoke(Unit as T)
            return
        }
        // This is read now, before launch, so the coroutine acts on the state at this event. An ad
        // that is displayed and then closed gets a delete, while one that is blocked and then
        // closed gets a save.
        val normalEnd = abNormalAd.closed && !abNormalAd.blocked
        // invokeOnCompletion runs the callback however the job ends: after a successful write, a
        // thrown error or a cancellation.
        ScopeProvider.sharedScope.launch(dbDispatcher) {
            if (normalEnd) AbNormalAdDTO.instance.delete(impId) else AbNormalAdDTO.instance.save(abNormalAd)
        }.invokeOnCompletion { onResult?.invoke(Unit as T) }
    }

    override fun stop() {
        releaseResources()
    }

    override fun releaseResources() {
        finish()
    }
}
