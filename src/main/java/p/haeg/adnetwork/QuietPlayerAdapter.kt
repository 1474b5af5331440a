/*
 * Player renderer that, while the SDK is enabled, quiets the ad's player through reflection on
 * each handled event.
 */
package p.haeg.adnetwork

class QuietPlayerAdapter(
    playerParams: PlayerParams,
) : BasePlayerRenderer(playerParams), AdEventHandler {

    init {
        initialize()
    }

    override fun handleEvent(
        event: Any?,
        callback: PlaybackCallback
    ) {
        if (SdkEnabledChecker.isEnabled() && event != null) {
            // Finds an object via a field-name search, then invokes the first public method named
            // setIsQuiet with true; exceptions are dropped.
            val mediaPlayer = ReflectionSearch.findFieldValueByName("setIsQuiet", event, 4)
            if (mediaPlayer != null) {
                try {
                    val methods = mediaPlayer.javaClass.methods.filter { it.name == "setIsQuiet" }
                    methods.getOrNull(0)?.invoke(mediaPlayer, true)
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun initialize() {
        super<AdEventHandler>.initialize()
    }

    override fun release() {
        super.release()
    }
}
