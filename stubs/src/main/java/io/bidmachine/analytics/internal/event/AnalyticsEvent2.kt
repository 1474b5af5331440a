// Stand-in for BidMachine analytics SDK class AnalyticsEvent2: an analytics event, its name and parameters.
package io.bidmachine.analytics.internal.event

class AnalyticsEvent2(
    val name: String,
    val params: Map<String, Any?> = emptyMap(),
)
