/*
 * Finds a MediaPlayer inside an ad object, mutes it and reports its duration to a PlaybackCallback
 * as a PlayerInfo. handleEvent stops early when SdkEnabledChecker reports the SDK disabled or the
 * target is null. It then searches the target through extractAndNotify, and if no MediaPlayer
 * turns up it hands the same target to AudioTrackPlayer. A player that is already playing is
 * reported at once. A paused player, or any player when the ad SDK is PANGLE, waits for the first
 * video-rendering-start info event.
 */
package p.haeg.adnetwork

import android.media.MediaPlayer
import com.mibefen.sdk.engine.AdSdk

class MediaPlayerAdapter(playerParams: PlayerParams) : BasePlayerRenderer(playerParams), AdEventHandler {

    init {
        initialize()
    }

    /**
     * Mutes first and then reports the given duration; a failed mute is swallowed inside mute, so
     * the report is sent either way.
     */
    internal fun handleDuration(mediaPlayer: MediaPlayer, callback: PlaybackCallback, duration: Int) {
        mute(mediaPlayer)
        notifyDuration(callback, duration)
    }

    /**
     * Sets both channels to zero. A null player is skipped, and any exception from setVolume is
     * passed to MibeFenLog.ignore instead of propagating.
     */
    internal fun mute(mediaPlayer: MediaPlayer?) {
        try {
            mediaPlayer?.setVolume(0f, 0f)
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
        }
    }

    /**
     * Always reports an Unknown initial volume state with wasAbleToMute set to true; the Int
     * duration, in milliseconds as MediaPlayer gives it, is widened to Long.
     */
    internal fun notifyDuration(callback: PlaybackCallback, duration: Int) {
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = VolumeState.Unknown,
                wasAbleToMute = true,
                duration = duration.toLong()
            )
        )
    }


    override fun handleEvent(target: Any?, callback: PlaybackCallback) {
        if (!SdkEnabledChecker.isEnabled() || target == null) return
        extractAndNotify(MediaPlayer::class.java, target) { mediaPlayer ->
            applyVolumeAndCheck(mediaPlayer, callback)
            // No MediaPlayer was found, so the AudioTrack-based handler gets a chance with the
            // same target and callback.
            if (mediaPlayer == null) {
                AudioTrackPlayer(playerParams).handleEvent(target, callback)
            }
        }
    }

    private fun applyVolumeAndCheck(mediaPlayer: MediaPlayer?, callback: PlaybackCallback) {
        mediaPlayer?.apply {
            // For PANGLE the duration is never read immediately, even while playing; it always
            // waits for the rendering-start event below.
            if (this.isPlaying && playerParams.adSdk != AdSdk.PANGLE) {
                handleDuration(this, callback, this.duration)
            } else {
                this.setOnInfoListener { mp, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        handleDuration(mp, callback, mp.duration)
                        // The listener removes itself after the first rendering start, so the
                        // duration is reported only once per player.
                        mediaPlayer.setOnInfoListener(null)
                    }
                    // Returning false tells MediaPlayer the info event was not consumed here.
                    false
                }
            }
            // Mutes right away in both branches; on the deferred path handleDuration mutes again
            // once rendering starts.
            mute(mediaPlayer)
        }
    }

    override fun release() {
        super.release()
    }

}
