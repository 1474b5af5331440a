/*
 * Finds an ExoPlayer inside an ad's renderer object by polled reflection search, silences it, and
 * reports its earlier volume state and duration to a playback callback. handleEvent starts the
 * chain only when the SDK is enabled and ExoPlayer can be loaded. initPlayerProvider polls with
 * the configured delays, with callbacks set to the main dispatcher, and hands the result to
 * trackWhenPlaying. A player that is already playing is handled at once; otherwise a listener
 * waits for the ready state.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.Dispatchers

open class ExoPlayerVolumeTracker(
    private val config: ExoplayerConfig?,
    playerParams: PlayerParams,
    private val additionalReflectionId: AdObjectType? = null,
) : BasePlayerRenderer(playerParams), AdEventHandler {
    /**
     * Runs the base initialization inside the constructor, so it is done before handleEvent can be
     * called.
     */
    init {
        initialize()
    }

    override fun handleEvent(
        rendererParent: Any?,
        callback: PlaybackCallback,
    ) {
        if (!SdkEnabledChecker.isEnabled()) return
        // Without a renderer parent there is nothing to search, so the event is dropped silently.
        if (AdUtils.isClassLoadable("com.google.android.exoplayer2.ExoPlayer") && rendererParent != null) {
            initPlayerProvider(rendererParent) { provider ->
                trackWhenPlaying(
                    provider,
                    callback,
                )
            }
        }
    }

    private fun trackWhenPlaying(
        provider: ExoPlayer?,
        callback: PlaybackCallback,
    ) {
        provider?.let {
            if (it.isPlaying) {
                trackPlayer(it, callback)
            } else if (AdUtils.isClassLoadable("com.google.android.exoplayer2.Player")) {
                try {
                    it.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(state: Int) {
                            super.onPlaybackStateChanged(state)
                            // Only the ready state triggers tracking. The listener is not removed
                            // here, so each later return to ready mutes and reports again.
                            if (state == Player.STATE_READY) {
                                trackPlayer(it, callback)
                            }
                        }
                    })
                } catch (e: Exception) {
                    MibeFenLog.ignore(e)
                }
            }
        }
    }

    private fun trackPlayer(
        player: ExoPlayer,
        callback: PlaybackCallback,
    ) {
        // A player at volume 0.6 is set to 0 and reported UnMuted; one already at 0 is left alone
        // and reported Muted, so the state describes the volume before this call.
        val volume = muteVolume(player)
        sendPlaybackState(callback, volume, player.duration)
    }

    fun muteVolume(player: ExoPlayer): VolumeState {
        return if (player.volume == 0f) {
            VolumeState.Muted
        } else {
            player.volume = 0f
            VolumeState.UnMuted
        }
    }

    fun sendPlaybackState(
        callback: PlaybackCallback,
        volume: VolumeState,
        duration: Long,
    ) {
        callback.onPlayerInfo(PlayerInfo(volume, true, duration))
    }

    fun initPlayerProvider(
        rendererParent: Any,
        callback: (ExoPlayer?) -> Unit,
    ) {
        // With no config or no dynamic poller settings, no search runs and callback is never
        // invoked.
        config?.exoplayerDynamicPoller?.let { dynamicObj ->
            val pollingParams =
                PollerParams(
                    dynamicObj.initialDelayMS,
                    dynamicObj.timeoutMS,
                    delayMultiplier = dynamicObj.delayMultiplier,
                    coroutineScope = playerParams.coroutineScope,
                    pollerDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = playerParams.sharedPrefKeyForStats,
                    description = playerParams.sharedPrefKeyForStats,
                )
            // Each poll searches for the player under the explicit reflection id when one was
            // given, otherwise under the id from the player params, with the default dispatcher
            // set for polling.
            AdPoller.create(
                dynamicPollerParams = pollingParams,
                content = {
                    ReflectionSearch.findInstanceScoped(
                        additionalReflectionId ?: playerParams.reflectionId,
                        ExoPlayer::class.java,
                        rendererParent,
                        config.exoplayer.md,
                    )
                },
                callback = callback,
            )
        }
    }

    override fun release() {
        super.release()
    }
}
