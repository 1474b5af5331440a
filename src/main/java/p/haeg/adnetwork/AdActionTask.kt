/*
 * Defines a one-shot action task. Each performAction call runs the subclass's prepareAction until
 * finish marks the task done and invokes the callback stored by create. Subclasses fill eventsData
 * with event subscriptions. monitorFilters adds one that stops and finishes the task when the
 * extracted filter data shows a whitelisted advertiser.
 */
package p.haeg.adnetwork

import java.util.concurrent.atomic.AtomicBoolean

abstract class AdActionTask {
    private lateinit var onDoneCallback: (() -> Unit)
    val eventsData = mutableListOf<EventBusParams<*>>()
    val finished = AtomicBoolean(false)

    abstract fun fillEventsData()


    /**
     * Does the task's work for the given data; invoked by performAction
     */
    abstract fun <T : Any?> prepareAction(data: Any?, onResult: ((T) -> Unit)?)

    fun performAction(data: Any? = null) = performAction<Any?>(data)
    /**
     * Once finished is set, calls return without running prepareAction; otherwise the work runs
     * inside runSafely, receiving both the data and the optional result callback.
     */
    fun <T : Any?> performAction(data: Any? = null, onResult: ((T) -> Unit)? = null) {
        if (finished.get()) return
        runSafely {
            prepareAction(data, onResult)
        }
    }

    abstract fun stop()

    abstract fun releaseResources()

    open fun create(onDoneCallback: () -> Unit): AdActionTask? {
        this.onDoneCallback = onDoneCallback
        return this
    }

    fun finish() {
        if (this::onDoneCallback.isInitialized && !finished.get()) {
            finished.set(true)
            onDoneCallback()
        }
    }

    fun monitorFilters() {
        eventsData.add(
            EventBusParams(
                AdEventType2.ON_AD_FILTER_DATA_EXTRACTED,
                ::onAdFilterDataExtracted
            )
        )
    }

    open fun onAdFilterDataExtracted(adFilterData: AdFilterData?) {
        if (adFilterData?.isAdvertiserWhitelisted() == true) {
            stop()
            finish()
        }
    }
}
