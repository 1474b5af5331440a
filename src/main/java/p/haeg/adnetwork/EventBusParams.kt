package p.haeg.adnetwork

/**
 * The callback can be cleared so the listener is no longer held, while the event stays.
 */
data class EventBusParams<T>(private val event: AdEventType2, private var callback: ((T) -> Unit)?) {
    fun getCallback(): ((T) -> Unit)? = callback

    fun getEvent() = event
    fun clearCallback() {
        callback = null
    }
}
