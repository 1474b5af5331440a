/*
 * Builds a lifetime-value record for one ad from its lifecycle events and saves copies of it to
 * LtvAdRepository. create makes the LtvAd, keyed by the session id, only when LTV is enabled in
 * config, and fillEventsData wires the event handlers. Each handler runs under the object lock,
 * fills fields of the live record and then calls performAction. Saves run on a single-slot IO
 * dispatcher and are skipped until onParamsReady supplies an impression id. Close and block events
 * finish the task, while a whitelisted advertiser has its record deleted and dropped.
 */
package com.mibefen.sdk.engine.features.ltv

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import p.haeg.adnetwork.AdActionTask
import p.haeg.adnetwork.AdContextHolder
import p.haeg.adnetwork.AdEventType2
import p.haeg.adnetwork.AdFilterData
import p.haeg.adnetwork.AdSdkManager2
import p.haeg.adnetwork.AdSettingType
import p.haeg.adnetwork.AppConfig
import p.haeg.adnetwork.AppContext
import p.haeg.adnetwork.EventBus
import p.haeg.adnetwork.EventBusParams
import p.haeg.adnetwork.FeatureData
import p.haeg.adnetwork.LtvAdRepository
import p.haeg.adnetwork.ScopeProvider

/**
 * adFormat only chooses which events are subscribed; the record's own format is kept in padf.
 */
internal class LtvAdFlow(private val adFormat: AdFormat? = null) : AdActionTask() {

    /**
     * Null when LTV is disabled or after a whitelisted advertiser is dropped, and every handler
     * then leaves the record untouched.
     */
    private var ltvAd: LtvAd? = null
    /**
     * Kept so unregisterParamsForNativeAds can unsubscribe the same object it subscribed.
     */
    private var nativeAdParamsEvent: EventBusParams<AdContextHolder>? = null
    // Single-slot IO dispatcher, so LTV database work runs one task at a time
    private val ltvDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)

    override fun create(onDoneCallback: () -> Unit): AdActionTask? {
        // Returning null means no task exists, so no handlers are subscribed.
        if (!AppConfig.instance.blockListConfig.isLtvEnabled) {
            return null
        }
        
        val sessionId = AppContext.getSessionUuid().toString()
        ltvAd = LtvAd(sessionId)
        
        return super.create(onDoneCallback)
    }

    override fun fillEventsData() {
        // Native ads get no display or feature-data events here; onParamsReady sets their display
        // time from the load time.
        if (adFormat != AdFormat.NATIVE) {
            eventsData.add(EventBusParams(AdEventType2.ON_AD_DISPLAYED, ::onAdDisplayed))
            eventsData.add(EventBusParams(AdEventType2.ON_FEATURE_DATA_PREPARED, ::onFeatureDataPrepared))
        }
        eventsData.add(EventBusParams(AdEventType2.ON_AD_LOADED, ::onAdLoaded))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_BLOCKED, ::onAdBlocked))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_CLOSED, ::onAdClosed))
        eventsData.add(EventBusParams(AdEventType2.ON_PARAMS_READY, ::onParamsReady))
        eventsData.add(EventBusParams(AdEventType2.ON_REVENUE_EXTRACTED, ::onRevenueExtracted))
        eventsData.add(EventBusParams(AdEventType2.ON_AD_CLICKED, ::onAdClicked))
    }

    override fun <T> prepareAction(data: Any?, onResult: ((T) -> Unit)?) {
        // onResult fires only when the save job completes, so with no record or a blank imp_id it
        // never fires.
        updateRecordInDB {
            onResult?.invoke(Unit as T)
        }
    }

    fun test(blocked: Boolean) {
    }

    @Synchronized
    override fun onAdFilterDataExtracted(data: AdFilterData?) {
        if (data?.isAdvertiserWhitelisted() == true) {
            // Deleting on the same dispatcher keeps it from overlapping a save, and clearing ltvAd
            // stops later handlers from writing the record back.
            ltvAd?.takeIf { it.imp_id.isNotBlank() }?.let { ad ->
                ScopeProvider.sharedScope.launch(ltvDispatcher) {
                    LtvAdRepository.instance.deleteByImpId(ad.imp_id)
                }
                ltvAd = null
            }
        }
        super.onAdFilterDataExtracted(data)
    }


    @Synchronized
    fun onAdLoaded(ad: Any?) {
        ltvAd?.apply {
            val now = System.currentTimeMillis()
            // -1 marks unset, and a stored time at or after now is replaced. For example, a stored
            // 5000 with now at 4000 becomes 4000, but a stored 3000 with now at 4000 is kept and
            // nothing is saved.
            if ((ad_loaded_ts == -1L) || (ad_loaded_ts >= now)) {
                ad_loaded_ts = now
                performAction()
            }
        }
    }

    @Synchronized
    fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        if (reasons == null) return

        ltvAd?.let {
            // Collecting the ids into a set collapses duplicate reasons.
            val blockedTriggers = reasons.map { it.id }.toMutableSet()

            if (it.padf == AdFormat.REWARDED.id) {
                val rewardedTriggerMap = mapOf(
                    AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id to AdSettingType.REWARDED_TIME_LIMIT.value,
                    AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD.id to AdSettingType.REWARDED_CLICKS_THRESHOLD_BLOCKING.value
                )

                // For a rewarded ad blocked by force close, that reason's id is swapped for the
                // REWARDED_TIME_LIMIT value, and other reasons pass through unchanged.
                rewardedTriggerMap.forEach { (blockedReason, ltvReason) ->
                    if (blockedTriggers.remove(blockedReason)) {
                        blockedTriggers.add(ltvReason)
                    }
                }
            }

            it.blocked_triggers = blockedTriggers
            it.ad_close_ts = System.currentTimeMillis()
        }
        
        performAction { _: Unit ->
            test(true)
            finish()
        }
    }

    @Synchronized
    fun onParamsReady(params: AdContextHolder?) {
        // Fill in the data as it becomes available
        params?.let { adParams ->
            ltvAd?.apply {
                // Once a non-blank imp_id is set here, updateRecordInDB starts writing.
                imp_id = adParams.impressionId.toString()
                creative_id = adParams.creativeId
                padf = adParams.adFormat.id
                mediation = adParams.mediator.id.toInt()
                mediation_ver = AdSdkManager2.getDefaultInstance().getAdapterVersion(adParams.mediator)
                ad_network = adParams.adNetwork.id.toInt()
                ad_network_ver = AdSdkManager2.getDefaultInstance().getAdapterVersion(adParams.adNetwork)
                adParams.revenueData?.let { json ->
                    revenue = json.optDouble("revenue", 0.0)
                }
            }

            // The loaded time is copied as it stands, so it can still be -1 if no load event has
            // arrived yet.
            if (ltvAd?.padf == AdFormat.BANNER.id || ltvAd?.padf == AdFormat.NATIVE.id) {
                val loadedTs = ltvAd?.ad_loaded_ts ?: 0L
                ltvAd?.let { it.ad_display_ts = loadedTs }
            }
            
            performAction()
        }
    }

    @Synchronized
    fun onRevenueExtracted(revenueData: JSONObject?) {
        val data = ltvAd ?: return

        revenueData?.let { json ->
            data.revenue = json.optDouble("revenue", 0.0)
            data.precision = json.optString("precision")
            performAction()
        }
    }

    @Synchronized
    fun onAdClosed(ad: Any?) {
        ltvAd?.let {
            it.ad_close_ts = System.currentTimeMillis()
        }

        performAction { _: Unit ->
            test(false)
            finish()
        }
    }

    @Synchronized
    fun onAdClicked(ad: Any?) {
        ltvAd?.let {
            // Each click event raises the count and saves a new copy.
            it.ad_clicks++
            performAction()
        }
    }

    @Synchronized
    fun onAdDisplayed(ad: Any?) {
        ltvAd?.let {
            it.ad_display_ts = System.currentTimeMillis()
        }
        performAction()
    }

    @Synchronized
    fun onFeatureDataPrepared(featureData: FeatureData?) {
        featureData?.let {
            ltvAd?.let { data ->
                data.ad_loaded_ts = it.timestamp
            }
            performAction()
        }
    }

    private fun updateRecordInDB(dbUpdateCallback: (() -> Unit)? = null): LtvAd? {
        return ltvAd?.let { ltvAd ->
            if (ltvAd.imp_id.isNotBlank()) {
                // Copying the record and its trigger set lets the background save work on a fixed
                // copy while handlers keep changing the live one.
                val ltvAdCopy = ltvAd.copy(blocked_triggers = HashSet(ltvAd.blocked_triggers))
                val job = ScopeProvider.sharedScope.launch(ltvDispatcher) {
                    saveLtvAdSnapshot(ltvAdCopy)
                }

                dbUpdateCallback?.let { callback ->
                    job.invokeOnCompletion { callback() }
                }
            }
            // The live record is returned whether or not a save was launched.
            ltvAd
        }
    }

    fun registerParamsForNativeAds(eventBus: EventBus) {
        if (!AppConfig.instance.blockListConfig.isLtvEnabled) {
            return
        }

        nativeAdParamsEvent = EventBusParams(AdEventType2.ON_PARAMS_READY, ::onParamsReady)
        eventBus.subscribeData(nativeAdParamsEvent!!)
    }

    fun unregisterParamsForNativeAds(eventBus: EventBus) {
        if (!AppConfig.instance.blockListConfig.isLtvEnabled) {
            return
        }

        nativeAdParamsEvent?.let {
            eventBus.unsubscribeData(it)
            nativeAdParamsEvent = null
        }
    }

    override fun stop() {
        releaseResources()
    }

    override fun releaseResources() {
        ltvAd?.let { data ->
            if (data.padf == AdFormat.BANNER.id && data.ad_close_ts == -1L) {
                onAdClosed(null)
                return
            }
        }

        finish()
    }
}
