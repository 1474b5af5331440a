/*
 * Pairs an event type with an optional callback that can be cleared later.
 */
package p.haeg.adnetwork

data class EventBusParams<T>(val event: AdEventType2, var callback: ((T) -> Unit)?) {
    fun clearCallback() {
        callback = null
    }
}
