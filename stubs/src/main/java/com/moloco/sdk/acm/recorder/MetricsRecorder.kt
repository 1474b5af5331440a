// Stand-in for Moloco SDK interface MetricsRecorder: records the SDK's metrics.
package com.moloco.sdk.acm.recorder

interface MetricsRecorder {
    fun record(event: String, tag: String)
}
