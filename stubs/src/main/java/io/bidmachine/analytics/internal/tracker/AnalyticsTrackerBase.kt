// Stand-in for BidMachine analytics SDK class AnalyticsTrackerBase: a tracker that is attached to the listener it
// reports to and can be reset.
package io.bidmachine.analytics.internal.tracker

import android.content.Context
import io.bidmachine.analytics.internal.listener.EventListener

abstract class AnalyticsTrackerBase {
    /** Gives the listener a tracker reports to. */
    fun interface ListenerProvider {
        fun listener(): EventListener?
    }

    abstract fun attach(tracker: ListenerProvider)

    abstract fun reset(context: Context)
}
