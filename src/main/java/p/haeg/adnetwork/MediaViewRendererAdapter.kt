/*
 * Mutes a com.facebook.ads MediaViewVideoRenderer found inside an ad object and reports its volume
 * state before muting, together with its duration. handleEvent stops when the target is null or
 * the renderer class cannot be loaded, so nothing touches the class when that library is absent.
 * Otherwise any renderer found is muted and a PlayerInfo is sent to the callback.
 */
package p.haeg.adnetwork

import com.facebook.ads.MediaViewVideoRenderer

internal class MediaViewRendererAdapter(playerParams: PlayerParams) : BasePlayerRenderer(playerParams), AdEventHandler {

    init {
        initialize()
    }
    override fun handleEvent(target: Any?, callback: PlaybackCallback) {
        if (target == null || AdUtils.isClassLoadable("com.facebook.ads.MediaViewVideoRenderer").not()) return
        extractAndNotify(MediaViewVideoRenderer::class.java, target) { renderer ->
            renderer?.let { handleRenderer(renderer, callback) }
        }
    }

    private fun handleRenderer(player: MediaViewVideoRenderer, callback: PlaybackCallback) {

        val state = muteRenderer(player)
        notifyPlaybackState(callback, state, player.duration.toLong())
    }

    /**
     * Returns the state before muting. A volume of exactly 0f yields Muted and is left alone; any
     * other value, e.g. 0.5f, is set to 0f and yields UnMuted.
     */
    private fun muteRenderer(player: MediaViewVideoRenderer): VolumeState {
        return if (player.volume == 0f) {
            VolumeState.Muted
        } else {
            player.volume = 0f
            VolumeState.UnMuted
        }
    }

    private fun notifyPlaybackState(callback: PlaybackCallback, state: VolumeState, duration: Long) {
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = state,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    override fun release() {
        super.release()
    }
}
