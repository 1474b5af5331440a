// Stand-in for BidMachine analytics SDK interface EventListener: told of tracked parameters and events.
package io.bidmachine.analytics.internal.listener

import io.bidmachine.analytics.internal.event.AnalyticsEvent2

interface EventListener {
    fun trackParams(params: Map<String, Any?>)

    fun trackEvent(event: AnalyticsEvent2)
}
