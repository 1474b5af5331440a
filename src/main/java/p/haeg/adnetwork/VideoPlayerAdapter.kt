/*
 * Stops PubMatic video players found in ad data delivered by a PlayerEventTracker. For each
 * payload, block looks up a POBVideoPlayerView through extractAndNotify. A player that is already
 * PLAYING is stopped at once; otherwise a listener is installed that stops the player on ready,
 * start or resume and puts back the listener it displaced. Each step runs in its own try, so
 * failures are only logged.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.AdUtils.isClassLoadable
import com.pubmatic.sdk.video.player.POBVideoPlayer
import com.pubmatic.sdk.video.player.POBVideoPlayerView

class VideoPlayerAdapter(eventBus: EventBus, playerParams: PlayerParams) :
    BasePlayerRenderer(playerParams) {

    /**
     * Each payload the tracker forwards is passed to block.
     */
    private val eventController = PlayerEventTracker(eventBus, playerParams) {
        block(it)
    }

    fun block(playerData: Any?) {
        // Returns early when the PubMatic view class cannot be loaded, so no PubMatic type is
        // touched, or when there is no payload.
        if (!isClassLoadable("com.pubmatic.sdk.video.player.POBVideoPlayerView") || playerData == null) return

        extractAndNotify(POBVideoPlayerView::class.java, playerData) { view ->
            if (view != null) {
                try {
                    // The playing branch stops the player and returns, leaving the current
                    // listener in place.
                    if (view.playerState == POBVideoPlayer.VideoPlayerState.PLAYING) {
                        resetPlayer(view)
                        return@extractAndNotify
                    }
                } catch (e: Throwable) {
                    MibeFenLog.ignore(e)
                }

                try {
                    // The existing listener is found by reflection before it is replaced, so
                    // resetPlayer can restore it. The value is null when the listener interface
                    // cannot be loaded.
                    val pubListener =
                        if (isClassLoadable("com.pubmatic.sdk.video.player.POBVideoPlayerView\$POBVideoPlayerListener"))
                            ReflectionSearch.findInstanceOrNull(
                                POBVideoPlayerView.POBVideoPlayerListener::class.java,
                                view,
                                0
                            )
                        else null

                    // Callbacks other than ready, start and resume do nothing. Errors, clicks and
                    // progress are not forwarded anywhere while this listener is set.
                    view.setListener(object : POBVideoPlayerView.POBVideoPlayerListener {
                        override fun onReadyToPlay(video: POBVideoPlayerView) {
                            resetPlayer(video, pubListener)
                        }

                        override fun onFailure(code: Int, message: String) = Unit

                        override fun onClick() = Unit

                        override fun onMute(mute: Boolean) = Unit

                        override fun onStart() {
                            resetPlayer(view, pubListener)
                        }

                        override fun onPause() = Unit

                        override fun onResume() {
                            resetPlayer(view, pubListener)
                        }

                        override fun onCompletion() = Unit

                        override fun onBufferUpdate(percent: Int) = Unit

                        override fun onProgressUpdate(progress: Int) = Unit
                    })
                } catch (e: Throwable) {
                    MibeFenLog.ignore(e)
                }
            }
        }
    }

    private fun resetPlayer(
        playerView: POBVideoPlayerView,
        pubListener: POBVideoPlayerView.POBVideoPlayerListener? = null,
    ) {
        playerView.stop()
        // With no saved listener, the replacement stays installed and will stop the player again
        // on a later start or resume.
        if (pubListener != null) playerView.setListener(pubListener)
    }

    /**
     * Releasing the tracker stops further payloads from reaching block.
     */
    override fun release() {
        eventController.release()
    }
}
