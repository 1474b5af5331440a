/*
 * Mutes a Unity VideoPlayerView found in an activity and reports its earlier volume state and its
 * duration to a callback. The base class loads the player config when the object is built.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.unity3d.services.ads.video.VideoPlayerView

class UnityVideoPlayerHelper(playerParams: PlayerParams) :
    PlayerConfigLoader(playerParams), AdEventHandler {

    init {
        initialize()
    }

    override fun release() {}

    override fun handleEvent(
        container: Any?,
        callback: PlaybackCallback,
    ) {
        // Both the SDK-enabled check and the class-loadable check must pass. Nothing is reported
        // unless container is an Activity that holds a matching view.
        if (SdkEnabledChecker.isEnabled() && AdUtils.isClassLoadable("com.unity3d.services.ads.video.VideoPlayerView")) {
            (container as? Activity)?.let { activity ->
                val classNames: Array<String> = arrayOf("com.unity3d.services.ads.video.VideoPlayerView")
                (ViewFinder.findViewByClassName(
                    activity,
                    classNames
                ) as? VideoPlayerView)?.let { player ->
                    val playerState = muteAndGetState(player)
                    notifyPlaybackState(callback, playerState, player.duration)
                }
            }
        }
    }

    /**
     * A volume of exactly 0 counts as already muted. Otherwise the player is muted here, and
     * UnMuted records the state it had before.
     */
    fun muteAndGetState(player: VideoPlayerView): VolumeState {
        return if (player.volume == 0f) {
            VolumeState.Muted
        } else {
            player.volume = 0f
            VolumeState.UnMuted
        }
    }

    fun notifyPlaybackState(
        callback: PlaybackCallback,
        playbackState: VolumeState,
        duration: Long,
    ) {
        // wasAbleToMute is always true, whichever state is passed in.
        callback.onPlayerInfo(
            PlayerInfo(
                initialPlaybackState = playbackState, wasAbleToMute = true,
                duration = duration,
            )
        )
    }

}
