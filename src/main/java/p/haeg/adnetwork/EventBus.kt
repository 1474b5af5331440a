/*
 * Routes ad events to subscribed callbacks. Subscribing and unsubscribing change a per-event set
 * of callbacks under a mutex, and the calling thread blocks until it holds the lock. Publishing
 * launches a coroutine in the supplied scope. That coroutine starts each current callback in its
 * own async child, records the children per event, waits for them and then runs a completion
 * callback. awaitEvents joins the recorded children that exist at that moment, and reset cancels
 * them and drops every subscriber.
 */
package p.haeg.adnetwork

import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EventBus(private val coroutineScope: CoroutineScope) {

    private val mutex = Mutex()
    /**
     * Each value is a concurrent set, so a callback registered twice for one event is stored once.
     */
    private val subscribers: ConcurrentHashMap<AdEventType2, MutableSet<(Any?) -> Unit>> = ConcurrentHashMap()
    /**
     * Holds running subscriber coroutines per event, filled by trackJobs and read by awaitEvents.
     */
    private val jobs: ConcurrentHashMap<AdEventType2, MutableList<Job>> = ConcurrentHashMap()

    /**
     * Blocks until the mutex is free. The cast is unchecked, so a receiver type T that does not
     * match the published data fails only when invoked, and invokeSafely logs that failure.
     */
    fun <T> subscribe(event: AdEventType2, callback: (T.() -> Unit)) {
        runBlocking {
            mutex.withLock {
                @Suppress("UNCHECKED_CAST")
                val cb = runSafely { callback as (Any?) -> Unit }
                if (cb != null) {
                    subscribers.getOrPut(event) { ConcurrentHashMap.newKeySet() }.add(cb)
                }
            }
        }
    }

    /**
     * Removal matches the lambda subscribed earlier, so the caller must pass that same instance; a
     * newly written equivalent lambda stays subscribed.
     */
    fun <T> unsubscribe(event: AdEventType2, callback: (T.() -> Unit)?) {
        if (callback == null) return
        runBlocking {
            mutex.withLock {
                @Suppress("UNCHECKED_CAST")
                val cb: (Any?) -> Unit = callback as (Any?) -> Unit
                subscribers[event]?.remove(cb)
            }
        }
    }

    fun publish(event: AdEventType2, data: Any?) {
        publishWithCallback(event, data) { /* no-op */ }
    }

    /**
     * Returns at once. The callback runs later, after every subscriber finishes, and it runs
     * without delay inside the coroutine when the event has no subscribers.
     */
    fun publishWithCallback(event: AdEventType2, data: Any?, callback: () -> Unit) {
        coroutineScope.launch {
            ensureActive()
            publishSuspend(this, event, data, callback)
        }
    }

    private suspend fun publishSuspend(
        scope: CoroutineScope,
        event: AdEventType2,
        data: Any?,
        onComplete: () -> Unit
    ) {
        val deferreds = LinkedList<Deferred<Unit>>()

        // Subscribers are started while the lock is held, so reset and unsubscribe cannot change
        // the set during the loop. The waiting happens after release.
        mutex.withLock {
            val callbacks = subscribers[event]
            if (callbacks.isNullOrEmpty()) {
                onComplete()
                return
            }

            // The copy means the loop walks a snapshot of the set.
            callbacks.toMutableSet().forEach { subscriber ->
                invokeAsync(scope, subscriber, data, deferreds)
            }

            trackJobs(event, deferreds)
        }

        if (deferreds.isEmpty()) {
            onComplete()
        } else {
            // awaitAll throws if a child was cancelled, for example by reset, and then onComplete
            // is not reached.
            deferreds.awaitAll()
            onComplete()
        }
    }

    private fun invokeAsync(
        scope: CoroutineScope,
        subscriber: (Any?) -> Unit,
        data: Any?,
        deferreds: MutableList<Deferred<Unit>>
    ) {
        try {
            deferreds.add(
                scope.async {
                    ensureActive()
                    invokeSafely(subscriber, data)
                }
            )
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            MibeFenLog.ignore(e)
        }
    }

    private fun trackJobs(event: AdEventType2, deferreds: List<Deferred<Unit>>) {
        // The list is synchronized because completion handlers remove entries from other threads.
        val eventJobs = jobs.getOrPut(event) { Collections.synchronizedList(LinkedList()) }
        deferreds.forEach { deferred ->
            eventJobs.add(deferred.job)
            // Each entry removes itself when its coroutine ends, so awaitEvents only joins
            // unfinished work.
            deferred.invokeOnCompletion {
                eventJobs.remove(deferred)
            }
        }
    }

    private fun invokeSafely(eventFunc: (Any?) -> Unit, data: Any?) {
        try {
            eventFunc.invoke(data)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the child ends as cancelled. Any other throwable is
            // logged and the child completes normally.
            if (e is CancellationException) throw e
            MibeFenLog.ignore(e)
        }
    }

    /**
     * Covers only subscribers already started for these events; publishes launched later are not
     * awaited. An empty array runs the callback on the caller's thread.
     */
    fun awaitEvents(events: Array<AdEventType2>, callback: () -> Unit) {
        if (events.isEmpty()) {
            callback()
            return
        }

        coroutineScope.launch {
            ensureActive()

            val eventJobs = LinkedList<Job>()
            mutex.withLock {
                events.forEach { event ->
                    jobs[event]?.let { jobList -> eventJobs.addAll(jobList) }
                }
            }

            if (eventJobs.isEmpty()) {
                callback()
                return@launch
            }

            ensureActive()
            eventJobs.joinAll()

            callback()
        }
    }

    fun reset() {
        runBlocking {
            mutex.withLock {
                // runCatching discards any exception from clearing, so reset does not throw.
                runCatching {
                    clearSubscribers()
                    cancelJobs()
                }
            }
        }
    }

    fun unsubscribeData(data: EventBusParams<*>?) {
        data?.let {
            // Unsubscribe runs before clearCallback because the removal needs the callback
            // reference the params still hold.
            unsubscribe(it.event, it.callback)
            it.clearCallback()
        }
    }

    fun subscribeData(data: EventBusParams<*>?) {
        data?.let { trigger ->
            trigger.callback?.let { subscribe(trigger.event, it) }
        }
    }

    private fun clearSubscribers() {
        subscribers.values.forEach { it.clear() }
        subscribers.clear()
    }

    /**
     * Empties the set but keeps the event's map entry. Running jobs for the event are left alone.
     */
    fun clearEventSubscribers(event: AdEventType2) {
        runBlocking {
            mutex.withLock {
                subscribers[event]?.clear() // Clear only subscribers of the specified event
            }
        }
    }

    /**
     * Called only from reset, which already holds the mutex.
     */
    private fun cancelJobs() {
        jobs.entries.forEach { (_, jobList) ->
            jobList.forEach { it.cancel() }
            jobList.clear()
        }
        jobs.clear()
    }

    fun unsubscribeAll(data: List<EventBusParams<*>>) {
        data.forEach { t ->
            unsubscribe(t.event, t.callback)
            t.clearCallback()
        }
    }

    /**
     * Each subscribe takes the lock separately, so a concurrent publish can see only part of the
     * list subscribed.
     */
    fun subscribeAll(data: List<EventBusParams<*>>) {
        data.forEach { t ->
            t.callback?.let { subscribe(t.event, it) }
        }
    }
}
