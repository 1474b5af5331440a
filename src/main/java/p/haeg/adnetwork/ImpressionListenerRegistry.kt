/*
 * Subscribes LevelPlay impression callbacks that turn each impression's data into a revenue event
 * on an EventBus. Every listener added goes into one queue shared by all instances. When the Job
 * of the scope passed to any instance completes, all of those listeners are removed from
 * LevelPlay, not only that instance's own.
 */
package p.haeg.adnetwork

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

internal class ImpressionListenerRegistry(scope: CoroutineScope?) {

    init {
        // With a null scope or a context without a Job, nothing is cleared automatically.
        scope?.coroutineContext?.get(Job)?.invokeOnCompletion { clearListeners() }
    }


    fun addListener(eventBus: EventBus?): Boolean? = runSafely {
        LevelPlayImpressionDataListener { ad -> handleImpression(ad, eventBus) }.run {
            LevelPlay.addImpressionDataListener(this)
            listeners.add(this)
        }
    }

    fun handleImpression(
        ad: LevelPlayImpressionData?,
        eventBus: EventBus?
    ) = runSafely {
        // Impressions are published only while notVerifyReason is null; otherwise they are
        // dropped.
        if (AdSdkManager.instance.notVerifyReason == null) {
            ad?.allData?.let { data ->
                val jsonObject = JSONObject().apply {
                    // Currency defaults to "USD" when absent; missing revenue fields are left out
                    // of the published object.
                    put("currency", data.optString("currency", "USD"))
                    data.optDouble("revenue").takeIf { !it.isNaN() }?.let { put("revenue", it) }
                    put("precision", data.optString("precision"))
                    data.optDouble("lifetimeRevenue").takeIf { !it.isNaN() }?.let { put("lifetimeRevenue", it) }
                }
                eventBus?.publish(
                    AdEventType2.ON_REVENUE_EXTRACTED,
                    jsonObject
                )
            }
        }
    }

    companion object {
        private val lazyListeners = lazy { ConcurrentLinkedQueue<LevelPlayImpressionDataListener>() }

        val listeners: ConcurrentLinkedQueue<LevelPlayImpressionDataListener> get() = lazyListeners.value

        @Synchronized
        fun clearListeners() = runSafely {
            listeners.forEach { LevelPlay.removeImpressionDataListener(it) }
            listeners.clear()
        }

        fun register(scope: CoroutineScope?, eventBus: EventBus?) {
            // The registry instance is not kept; its listener stays reachable through the shared
            // queue.
            ImpressionListenerRegistry(scope).addListener(eventBus)
        }
    }
}
