/*
 * Looks for an AudioTrack inside an ad object by reflection, retrying through an AdPoller set up
 * with delay, timeout and multiplier from playerConfig, then mutes what it finds. handleEvent
 * builds the poller: its content step runs findAudioTrack and its callback step mutes the result.
 * release stops that poller. Both the disabled path and the poller callback end with
 * callback.onPlayerInfo(null).
 */
package p.haeg.adnetwork

import android.media.AudioTrack
import p.haeg.adnetwork.ReflectionSearch.findInstanceCached
import java.util.concurrent.TimeUnit

internal open class AudioTrackPlayer(private val playerParams: PlayerParams) :
    PlayerConfigLoader(playerParams), AdEventHandler {

    private var audioTrackHolder: AdPoller<AudioTrack>? = null

    init {
        initialize()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////////////////////////////////////

    override fun initialize() {
        super.initialize()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Event Handling
    ///////////////////////////////////////////////////////////////////////////

    override fun handleEvent(adObjectHolder: Any?, callback: PlaybackCallback) {
        // A disabled config or a missing holder answers at once with null and starts no poller.
        if (isDisabled() || adObjectHolder == null) {
            callback.onPlayerInfo(null)
            return
        }

        prepare(adObjectHolder)

        // audioTrackTimeout is in seconds and is converted to milliseconds, so 5 becomes 5000.
        // sharedPrefKeyForStats also serves as the description. Each call overwrites
        // audioTrackHolder, so release stops only the latest poller.
        audioTrackHolder = AdPoller.create(
            dynamicPollerParams = PollerParams(
                playerConfig.audioTrackInitialDelay,
                TimeUnit.SECONDS.toMillis(playerConfig.audioTrackTimeout),
                delayMultiplier = playerConfig.audioTrackDelayMultiplayer,
                coroutineScope = playerParams.coroutineScope,
                pollerDispatcher = playerParams.playerExtractorDispatcher,
                callbackDispatcher = playerParams.callbackDispatcher,
                description = playerParams.sharedPrefKeyForStats,
                sharedPrefKeyForStats = playerParams.sharedPrefKeyForStats,
                ),
            content = { findAudioTrack(adObjectHolder) },
            callback = {
                notifyReady(it)
                try {
                    // The result may be null, so setVolume is reached through ?.; the finally
                    // makes the callback fire even if muting throws.
                    tryAsLogError { it?.setVolume(0f) }
                } finally {
                    callback.onPlayerInfo(null)
                }
            }
        )
    }

    private fun prepare(adObjectHolder: Any?) {
        when(playerParams.reflectionId) {
            AdObjectType.ADCOLONY_BANNER_WEBVIEW -> {

            }
            else -> {

            }
        }
    }

    private fun isDisabled(): Boolean {
        // A negative audioTrackMD disables the feature; the same value is also passed to both
        // searches in findAudioTrack.
        return playerConfig.audioTrackMD < 0
    }

    private fun findAudioTrack(adObjectHolder: Any?): AudioTrack? {
        // Only APPLOVIN_REWARDED_JSON_AUDIO_TRACK uses the cached lookup, which takes no
        // deepSearch flag; every other id goes through findInstance with deepSearch.
        return if (playerParams.reflectionId == AdObjectType.APPLOVIN_REWARDED_JSON_AUDIO_TRACK) {
            findInstanceCached(
                playerParams.reflectionId,
                AudioTrack::class.java,
                adObjectHolder,
                playerConfig.audioTrackMD
            )
        } else {
            ReflectionSearch.findInstance(
                playerParams.reflectionId,
                AudioTrack::class.java,
                adObjectHolder,
                playerConfig.audioTrackMD,
                playerConfig.deepSearch
            )
        }
    }

    private fun <T> notifyReady(audioTrek: T) {
    }

    override fun release() {
        // Nulling the holder after stop makes a repeated release a no-op.
        audioTrackHolder?.stop()
        audioTrackHolder = null
    }
}
