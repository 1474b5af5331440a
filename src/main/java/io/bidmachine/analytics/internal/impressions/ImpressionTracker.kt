/*
 * Counts ad impressions as tracker params arrive. Each call first passes params and events on to
 * the listener from `attach`, then asks subclasses for an ad type and impression. It keeps one
 * overall position and one position per ad type, both guarded by a single lock. `reset` clears
 * both.
 */
package io.bidmachine.analytics.internal.impressions

import android.content.Context
import io.bidmachine.analytics.internal.event.AnalyticsEvent2
import io.bidmachine.analytics.internal.listener.EventListener
import io.bidmachine.analytics.internal.tracker.AnalyticsTrackerBase
import java.util.UUID

internal abstract class ImpressionTracker : AnalyticsTrackerBase(), EventListener {

    data class ImpressionInfo(
        val impressionId: String = UUID.randomUUID().toString(),
        val position: Int = 0,
        val timeoutSeconds: Float? = null,
        val adUnit: String? = null,
        val requestId: String? = null,
        val completed: Boolean = false,
    ) {
        /**
         * Worked example: a `timeoutSeconds` of 2.5 gives 2500.0, and null stays null.
         */
        val durationMillis: Float? = timeoutSeconds?.times(1000)

        /**
         * Uses Any's default `toString`, so the class name and hash code are printed instead of
         * the field values.
         */
        override fun toString(): String = super.toString()
    }

    internal enum class AdType {
        UNSPECIFIED, BANNER, INTERSTITIAL, REWARDED, NATIVE
    }

    /**
     * Guards `counters` and `lastImpression`; `delegate` is read and written outside it.
     */
    private val lock = Any()
    private val counters: MutableMap<AdType, ImpressionInfo> = mutableMapOf()
    private var lastImpression: ImpressionInfo? = null
    private var delegate: EventListener? = null

    override fun attach(tracker: AnalyticsTrackerBase.ListenerProvider) {
        this.delegate = tracker.listener()
    }

    internal val lastImpressionInfo: ImpressionInfo?
        get() = synchronized(lock) {
            lastImpression
        }

    override fun reset(context: Context) {
        synchronized(lock) {
            counters.clear()
            lastImpression = null
        }
    }

    override fun trackParams(params: Map<String, Any?>) {
        delegate?.trackParams(params)

        // If either subclass hook returns null, nothing is counted, but the params were already
        // forwarded.
        val type = resolveAdType(params) ?: return
        val tracked = buildImpression(params) ?: return
        synchronized(lock) {
            val last = lastImpression
            // A different impression than the last one advances the overall position
            val isSameAuction = last?.impressionId == tracked.impressionId
            // Example: the last impression has id "a" at position 3. A tracked id "a" keeps 3,
            // while id "b" gets 4. The very first impression gets 1.
            val lastPosition = if (isSameAuction) {
                last?.position ?: 0
            } else {
                (last?.position ?: 0) + 1
            }
            lastImpression = tracked.copy(position = lastPosition)

            // Per ad type, the position starts at 1 and advances on each new impression
            val prev = counters[type]
            // The per-type count is separate from the overall one. For example, a banner after two
            // interstitials is 3 overall but 1 for BANNER.
            counters[type] = if (prev == null) {
                tracked.copy(position = 1)
            } else if (tracked.impressionId == prev.impressionId) {
                tracked.copy(position = prev.position)
            } else {
                tracked.copy(position = prev.position + 1)
            }
        }
    }

    override fun trackEvent(event: AnalyticsEvent2) {
        delegate?.trackEvent(event)
    }

    internal fun getCounter(adType: AdType): ImpressionInfo? = synchronized(lock) {
        counters[adType]
    }

    abstract fun resolveAdType(params: Map<String, Any?>?): AdType?
    abstract fun buildImpression(params: Map<String, Any?>?): ImpressionInfo?
}
