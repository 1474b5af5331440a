/*
 * Hooks into a PubMatic POBVideoPlayerView to mute it and report the volume state it started with.
 * handleEvent extracts the player view from the event args. If the player is already playing, it
 * is muted and reported at once. Otherwise a ForwardingPlayerListener is installed, which passes
 * every callback on to the view's previous listener; on onStart it mutes and reports, then puts
 * the previous listener back. Nothing happens when the SDK is disabled, the PubMatic view class
 * can't be loaded, or args is null.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.pubmatic.sdk.video.player.POBVideoPlayer
import com.pubmatic.sdk.video.player.POBVideoPlayerView

class PubmaticVideoPlayerAdapter(playerParams: PlayerParams) :
    BasePlayerRenderer(playerParams), AdEventHandler {

    init {
        initialize()
    }

    override fun handleEvent(args: Any?, callback: PlaybackCallback) {
        if (!SdkEnabledChecker.isEnabled() ||
            !isClassLoadable("com.pubmatic.sdk.video.player.POBVideoPlayerView") ||
            args == null
        ) {
            return
        }

        extractAndNotify<POBVideoPlayerView>(POBVideoPlayerView::class.java, args) { playbackView ->
            playbackView?.let {
                runSafely {
                    if (playbackView.playerState == POBVideoPlayer.VideoPlayerState.PLAYING) {
                        toggleMute(playbackView, callback)
                    } else {
                        wrapListener(playbackView, callback)
                    }
                }
            }
        }
    }

    private fun wrapListener(
        playerView: POBVideoPlayerView,
        callback: PlaybackCallback,
    ) {
        // The current listener is found by reflection on the view, so it keeps receiving callbacks
        // after being wrapped. When the listener interface can't be loaded it is null, and only
        // this adapter reacts.
        val originalListener = if (isClassLoadable("com.pubmatic.sdk.video.player.POBVideoPlayerView\$POBVideoPlayerListener")) {
            ReflectionSearch.findInstanceOrNull<POBVideoPlayerView.POBVideoPlayerListener>(
                POBVideoPlayerView.POBVideoPlayerListener::class.java,
                playerView,
                0
            )
        } else {
            null
        }

        playerView.setListener(
            ForwardingPlayerListener(
                listener = originalListener,
                playerView = playerView,
                adapter = this,
                callback = callback
            )
        )
    }

    /**
     * Reports the state found before acting. A muted player gives Muted and is left as is. An
     * unmuted one is muted now and reported as UnMuted, the state playback began in.
     */
    private fun toggleMute(playerView: POBVideoPlayerView, callback: PlaybackCallback) {
        val currentMuteState = if (playerView.isMute) {
            VolumeState.Muted
        } else {
            playerView.mute()
            VolumeState.UnMuted
        }
        notifyState(callback, currentMuteState, playerView.mediaDuration)
    }

    private fun notifyState(
        callback: PlaybackCallback,
        playbackState: VolumeState,
        duration: Long,
    ) {
        // wasAbleToMute is always reported as true, including when this is called from onStart.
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

    /**
     * Only onStart adds behaviour; every other callback is forwarded unchanged to the wrapped
     * listener, if there is one.
     */
    class ForwardingPlayerListener(
        private val listener: POBVideoPlayerView.POBVideoPlayerListener?,
        private val playerView: POBVideoPlayerView,
        private val adapter: PubmaticVideoPlayerAdapter,
        private val callback: PlaybackCallback,
    ) : POBVideoPlayerView.POBVideoPlayerListener {
        override fun onBufferUpdate(percent: Int) {
            listener?.onBufferUpdate(percent)
        }

        override fun onClick() {
           listener?.onClick()
        }

        override fun onCompletion() {
            listener?.onCompletion()
        }

        override fun onFailure(
            code: Int,
            message: String,
        ) {
            listener?.onFailure(code, message)
        }

        override fun onMute(muted: Boolean) {
            listener?.onMute(muted)
        }

        override fun onPause() {
            listener?.onPause()
        }

        override fun onProgressUpdate(progress: Int) {
            listener?.onProgressUpdate(progress)
        }

        override fun onReadyToPlay(player: POBVideoPlayerView) {
            listener?.onReadyToPlay(player)
        }

        override fun onResume() {
            listener?.onResume()
        }

        override fun onStart() {
            listener?.onStart()
            // With an original listener, restoring it after the first start makes the
            // mute-and-report run once per install. Without one, this wrapper stays set, and a
            // later onStart would mute and report again.
            adapter.toggleMute(playerView, callback)
            listener?.let {
                playerView.setListener(it)
            }
        }
    }
}
