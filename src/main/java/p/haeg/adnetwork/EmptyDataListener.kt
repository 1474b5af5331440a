/*
 * An AdEventHandler that registers itself on construction and ignores every event and release.
 */
package p.haeg.adnetwork

internal class EmptyDataListener : AdEventHandler {

    init {
        register()
    }

    override fun handleEvent(any: Any?, callback: PlaybackCallback) {

    }

    fun register() {
        initialize()
    }

    override fun release() {

    }

}
