package p.haeg.adnetwork

interface AdEventHandler {

    /**
     * Handle the ad event.
     *
     * @param any the ad instance object
     * @param callback the playback callback
     */
    fun handleEvent(
        any: Any?,
        callback: PlaybackCallback,
    )

    fun initialize() {
        AdEventHandlerHelper.initDefaults(this)
    }

    /**
     * Release the handler.
     */
    fun release()

    object AdEventHandlerHelper {

        fun initDefaults(handler: AdEventHandler) {
            // The handler argument is not used; only the global defaults are initialized.
            SdkInitializer.initialize()
        }

    }
}
