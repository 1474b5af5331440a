/*
 * Reports a found player's duration and its volume state from before muting. handleEvent gets the
 * player from the base extractAndNotify and mutes it. It then sends PlayerInfo at once if the
 * player is playing, or later from a Player.Listener when it reaches STATE_READY. A null holder or
 * an unloadable media3 class returns without calling the callback.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Extracts the ExoPlayer held by an ad object and mutes it.
 */
internal class ExoPlayerPlayer(playerParams: PlayerParams) : BasePlayerRenderer(playerParams),
    AdEventHandler {
    init {
        init()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////////////////////////////////////

    private fun init() {
        initialize()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event Handling
    ///////////////////////////////////////////////////////////////////////////

    override fun handleEvent(adObjectHolder: Any?, callback: PlaybackCallback) {
        // Checking loadability first keeps the ExoPlayer class reference below from failing on
        // apps without media3; on this path the callback is never called.
        if (adObjectHolder == null || !isClassLoadable(PLAYER_CLASS)) {
            return
        }
        extractAndNotify<ExoPlayer>(
            extract = ExoPlayer::class.java,
            fromObject =  adObjectHolder
        ) { player ->
            if (player == null) return@extractAndNotify
            // Muting happens before the playing check, so a paused player is muted even when no
            // listener can be added.
            val state = muteAndGetState(player)
            if (player.isPlaying) {
                sendState(callback, state, player.duration)
            } else if (isClassLoadable(GENERAL_PLAYER_CLASS)) {
                try {
                    // The listener stays attached, so PlayerInfo is sent on each transition into
                    // STATE_READY.
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            super.onPlaybackStateChanged(playbackState)
                            if (playbackState == Player.STATE_READY) {
                                sendState(callback, state, player.duration)
                            }
                        }
                    })
                } catch (ignore: Exception) {
                    MibeFenLog.ignore(ignore)
                }
            }
        }
    }

    /**
     * Mutes the player and returns its state from before muting.
     */
    private fun muteAndGetState(player: ExoPlayer): VolumeState {
        // A volume already at 0f is reported Muted and left unchanged; a volume of 0.7f is set to
        // 0f and reported UnMuted.
        return if (player.volume == 0f) {
            VolumeState.Muted
        } else {
            player.volume = 0f
            VolumeState.UnMuted
        }
    }

    private fun sendState(
        muteCallBack: PlaybackCallback,
        state: VolumeState,
        duration: Long
    ) {
        muteCallBack.onPlayerInfo(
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

    companion object {
        private const val PLAYER_CLASS = "androidx.media3.exoplayer.ExoPlayer"
        private const val GENERAL_PLAYER_CLASS = "androidx.media3.common.Player"
    }
}
