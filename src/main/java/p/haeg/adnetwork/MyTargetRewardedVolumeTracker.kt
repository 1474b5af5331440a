/*
 * Mutes a rewarded ad's MediaPlayer and reports when its playback starts. When the extracted
 * player is not a MediaPlayer, it falls back to the parent's ExoPlayer handling. handleEvent acts
 * only while the SDK is enabled and a player object is given. A playing player is reported at
 * once; otherwise an info listener waits for the first rendered video frame, reports and removes
 * itself. The player is muted immediately in both cases and again when playback is reported.
 */
package p.haeg.adnetwork

import android.media.MediaPlayer

internal class MyTargetRewardedVolumeTracker(config: ExoplayerConfig?, playerParams: PlayerParams) :
    ExoPlayerVolumeTracker(
        config = config,
        playerParams = playerParams,
        additionalReflectionId = AdObjectType.MYTARGET_REWARDED_JSON_EXOPLAYER
    ) {

    init {
        initialize()
    }

    override fun handleEvent(playerObject: Any?, callback: PlaybackCallback) {
        if (SdkEnabledChecker.isEnabled() && playerObject != null) {
            extractAndNotify(MediaPlayer::class.java, playerObject) { player ->
                if (player is MediaPlayer) {
                    if (player.isPlaying) {
                        startPlayback(player, callback, player.duration)
                    } else {
                        player.setOnInfoListener { mp, what, _ ->
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                startPlayback(mp, callback, mp.duration)
                                // Removing the listener means the start is reported once for this
                                // player.
                                player.setOnInfoListener(null)
                            }
                            // Returning false tells MediaPlayer the info event was not handled
                            // here.
                            false
                        }
                    }
                    muteVolume(player)
                } else {
                    // The original object, not the extracted one, goes to the parent handler.
                    super.handleEvent(playerObject, callback)
                }
            }
        }
    }

    private fun startPlayback(mediaPlayer: MediaPlayer, callback: PlaybackCallback, duration: Int) {
        muteVolume(mediaPlayer)
        notifyPlaybackStarted(callback, duration)
    }

    private fun muteVolume(mediaPlayer: MediaPlayer?) {
        try {
            mediaPlayer?.setVolume(0f, 0f)
        } catch (e: Exception) {
            ignore(e)
        }
    }

    private fun notifyPlaybackStarted(callback: PlaybackCallback, duration: Int) {
        // Volume is reported as Unknown. The duration is in milliseconds widened to Long, and
        // MediaPlayer gives -1 when no duration is available.
        callback.onPlayerInfo(PlayerInfo(VolumeState.Unknown, true, duration.toLong()))
    }

    fun destroy() {
        release()
    }
}
