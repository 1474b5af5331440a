/*
 * Mutes a SimpleExoPlayer used for ad playback and reports whether it was already muted.
 * handleEvent does nothing while the SDK is disabled. It hands the player to AudioTrackPlayer with
 * uncacheable params when SimpleExoPlayer cannot be loaded or no player is extracted. A playing
 * player is checked at once; otherwise a listener checks it whenever it reaches the ready state.
 */
package p.haeg.adnetwork

import com.mbridge.msdk.playercommon.exoplayer2.Player
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

class VolumeAwarePlayerAdapter(playerParams: PlayerParams) :
    BasePlayerRenderer(playerParams),
    AdEventHandler {

    init {
        registerSelf()
    }

    /**
     * Copy of the params with reflectionId UNCACHEABLE, used for every AudioTrackPlayer fallback.
     */
    private fun copyParamsUncacheable(): PlayerParams {
        val parentParams = this.playerParams
        return parentParams.copy(reflectionId = AdObjectType.UNCACHEABLE)
    }

    private fun registerSelf() {
        initialize()
    }

    override fun release() {
        super.release()
    }

    override fun handleEvent(playerObject: Any?, playbackCallback: PlaybackCallback) {
        if (!SdkEnabledChecker.isEnabled()) {
            return
        }
        if (!AdUtils.isClassLoadable("com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
            AudioTrackPlayer(copyParamsUncacheable()).handleEvent(playerObject, playbackCallback)
            return
        }

        if (playerObject != null) {
            extractAndNotify(SimpleExoPlayer::class.java, playerObject) { simpleExoPlayer ->
                simpleExoPlayer?.let { player ->
                    if (player.isPlaying) {
                        player.checkVolumeAndReport(playbackCallback)
                        return@extractAndNotify
                    }

                    if (!AdUtils.isClassLoadable("com.mbridge.msdk.playercommon.exoplayer2.Player")) {
                        return@extractAndNotify
                    }

                    try {
                        // Every change to STATE_READY mutes and reports again; a failure to add
                        // the listener is only logged.
                        player.addListener(object : Player.DefaultEventListener() {
                            override fun onPlayerStateChanged(
                                playWhenReady: Boolean,
                                playbackState: Int
                            ) {
                                when (playbackState) {
                                    Player.STATE_READY -> {
                                        player.checkVolumeAndReport(playbackCallback)
                                    }
                                }
                            }
                        })
                    } catch (e: Exception) {
                        MibeFenLog.ignore(e)
                    }

                } ?: AudioTrackPlayer(copyParamsUncacheable()).handleEvent(
                    playerObject,
                    playbackCallback
                )
            }
        }
    }

    private fun SimpleExoPlayer.checkVolumeAndReport(playbackCallback: PlaybackCallback) {
        muteIfNeeded().deliverState(playbackCallback, duration)
    }

    /**
     * Muted means the volume was already 0. Otherwise the volume is set to 0 and UnMuted describes
     * the state before muting. Example: a volume of 0.5 becomes 0.0 and yields UnMuted.
     */
    private fun SimpleExoPlayer.muteIfNeeded(): VolumeState {
        return if (this.volume == 0.0f) {
            VolumeState.Muted
        } else {
            this.volume = 0.0f
            VolumeState.UnMuted
        }
    }

    /**
     * wasAbleToMute is always true here, and duration is the player's own duration.
     */
    private fun VolumeState.deliverState(playbackCallback: PlaybackCallback, duration: Long) {
        playbackCallback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = this,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

}
