/*
 * Mutes an ExoPlayer pulled out of an ad view and reports its earlier volume state and its
 * duration through PlaybackCallback. handleEvent stops unless the SDK is enabled, a view is given
 * and ExoPlayer is on the classpath. It then mutes the extracted player. It reports at once if the
 * player is playing, or otherwise from a listener once playback reaches STATE_READY.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class ExoPlayerVolumeMuter(playerParams: PlayerParams) :
    BasePlayerRenderer(playerParams), AdEventHandler {

    init {
        initialize()
    }

    override fun handleEvent(adNetworkView: Any?, callback: PlaybackCallback) {
        if (!SdkEnabledChecker.isEnabled() || adNetworkView == null) return
        // Checking the class by name first keeps ExoPlayer types from being touched when the
        // library is absent.
        if (!AdUtils.isClassLoadable(REF_EXO_PLAYER_CLASS_STRING)) return
        extractAndNotify<ExoPlayer>(ExoPlayer::class.java, adNetworkView) {
            it?.also { player ->
                val state = muteAndGetState(player)
                if (player.isPlaying) {
                    sendPlaybackState(callback, state, player.duration)
                } else if (AdUtils.isClassLoadable(REF_EXO_PLAYER_CLASS_STRING_2)) {
                    try {
                        player.addListener(object : Player.Listener {
                            override fun onPlaybackStateChanged(playbackState: Int) {
                                super.onPlaybackStateChanged(playbackState)
                                // The listener stays attached, so every later change into
                                // STATE_READY reports again.
                                if (playbackState == Player.STATE_READY) {
                                    sendPlaybackState(callback, state, player.duration)
                                }
                            }
                        })
                    } catch (e: Exception) {
                        // If attaching the listener fails, the error is swallowed and no report is
                        // sent.
                        MibeFenLog.ignore(e)
                    }
                }
            }
        }
    }

    /**
     * For example, volume 0.5 is set to 0 and gives UnMuted. Volume 0 is left alone and gives
     * Muted.
     */
    private fun muteAndGetState(player: ExoPlayer): VolumeState = if (player.volume == 0f) {
        VolumeState.Muted
    } else {
        player.volume = 0f
        VolumeState.UnMuted
    }

    private fun sendPlaybackState(
        callback: PlaybackCallback, playbackState: VolumeState, duration: Long
    ) {
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = playbackState,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    override fun release() {
        super.release()
    }

    companion object {
        private const val REF_EXO_PLAYER_CLASS_STRING =
            "com.google.android.exoplayer2.ExoPlayer"
        private const val REF_EXO_PLAYER_CLASS_STRING_2 =
            "com.google.android.exoplayer2.Player"
    }
}
