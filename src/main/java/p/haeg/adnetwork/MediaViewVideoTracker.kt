/*
 * Mutes the video player behind a MediaView and reports the volume state it had before. Creating
 * the tracker registers the default event handling. Each handleEvent call first checks that the
 * SDK is enabled and that MediaView can be loaded. It then extracts a MediaView from the argument
 * and, if VideoController is loadable, takes that view's controller. The controller is muted when
 * it is playing with sound, and a PlayerInfo goes to the callback.
 */
package p.haeg.adnetwork

import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.VideoController

internal class MediaViewVideoTracker(playerParams: PlayerParams) : BasePlayerRenderer(playerParams), AdEventHandler {

    init {
        registerListener()
    }

    fun registerListener() {
        AdEventHandler.AdEventHandlerHelper.initDefaults(this)
    }

    override fun handleEvent(originalArgument: Any?, callback: PlaybackCallback) {
        if (!isSdkAvailable(originalArgument) || originalArgument == null) return
        extractAndNotify(
            MediaView::class.java,
            originalArgument
        ) { mediaView ->
            if (AdUtils.isClassLoadable("sg.bigo.ads.api.VideoController")) {
                mediaView?.videoController?.let { player ->
                    handlePlayer(player, callback)
                }
            }
        }
    }

    fun isSdkAvailable(originalArgument: Any?): Boolean {
        if (!SdkEnabledChecker.isEnabled()) return false
        if (!AdUtils.isClassLoadable("sg.bigo.ads.api.MediaView")) return false
        return true
    }

    fun handlePlayer(player: VideoController, callback: PlaybackCallback) {
        val playbackState = muteAndGetState(player)
        notifyCallback(callback, playbackState)
    }

    /**
     * The reported state is the one before muting: an unmuted player gets muted and is reported as
     * UnMuted.
     */
    fun muteAndGetState(player: VideoController): VolumeState {
        return if (!player.isMuted) {
            player.mute(true)
            VolumeState.UnMuted
        } else {
            VolumeState.Muted
        }
    }

    fun notifyCallback(callback: PlaybackCallback, playbackState: VolumeState) {
        callback.onPlayerInfo(PlayerInfo(playbackState, true))
    }

    override fun release() {
        super.release()
    }
}
