/*
 * Watches an ad player on behalf of an event bus and sends one report per ad, only for ads whose
 * playback starts unmuted. Player-data-ready events hand the ad to performAction, and
 * prepareAction then passes it to playerMuter with a callback. The callback publishes the duration
 * and stores the player info in a state flow. A coroutine then waits until both that flow and the
 * params flow, filled by params-ready events, hold values, adds the video URL to the params and
 * sends them. Blocked, closed, failed or finished paths all call stop(), which drops every
 * reference, so the controller is single-use.
 */
package p.haeg.adnetwork

import android.net.Uri
import com.mibefen.sdk.engine.AdBlockReason
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class AdPlayerController(
    private val scope: CoroutineScope,
    private var eventBus: EventBus?,
    private var playerMuter: AdEventHandler?,
) : AdActionTask() {

    /**
     * Any exception that escapes the collecting coroutine is swallowed and shuts the controller
     * down through stop().
     */
    private val exceptionHandler = ExceptionHandlerElement()

    private var job: Job? = null

    /**
     * Both flows are nulled on release, so every read uses a safe call and a released controller
     * ignores late events.
     */
    private var paramsFlow: MutableStateFlow<AdContextHolder?>? = MutableStateFlow(null)
    private var playerInfoFlow: MutableStateFlow<PlayerInfo?>? = MutableStateFlow(null)


    override fun create(onDoneCallback: () -> Unit): AdActionTask? {
        // Returns null, so no task exists, when SDK init failed, the SDK is disabled or there is
        // no playerMuter; otherwise it registers the callback and returns itself.
        return if (AdSdkManager.instance.isInitNotSucceeded || !SdkEnabledChecker.isEnabled() || playerMuter == null) {
            null
        } else {
            super.create(onDoneCallback)
            this
        }
    }

    override fun fillEventsData() {
        eventsData.add(
            EventBusParams(
                AdEventType2.ON_AD_PLAYER_DATA_READY,
                ::onPlayerDataReady
            )
        )
        eventsData.add(
            EventBusParams(
                AdEventType2.ON_PARAMS_READY,
                ::onParamsReady
            )
        )
        eventsData.add(
            EventBusParams(
                AdEventType2.ON_AD_BLOCKED,
                ::onAdBlocked
            )
        )
        eventsData.add(EventBusParams(AdEventType2.ON_AD_CLOSED, ::onAdClosed))
    }


    private fun onPlayerDataReady(ad: Any?) {
        performAction(ad)
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>) = stop()

    private fun onAdClosed(unit: Any?) = stop()

    /**
     * Params may arrive before or after the player info; keeping them in a StateFlow lets the
     * later combine see them either way.
     */
    private fun onParamsReady(params: AdContextHolder) {
        paramsFlow?.value = params
    }

    override fun <T> prepareAction(data: Any?, onResult: ((T) -> Unit)?) {
        attachAd(data)
    }

    /**
     * The collector is cancelled before the flows it reads are dropped; finish() runs last, after
     * all references are cleared.
     */
    override fun releaseResources() {
        job?.cancel()
        job = null
        playerMuter?.release()
        playerMuter = null
        paramsFlow = null
        playerInfoFlow = null
        eventBus = null
        finish()
    }

    override fun stop() {
        releaseResources()
    }


    private fun attachAd(
        ad: Any?,
    ) {
        // A null ad, a null playerMuter or a null result from handleEvent all end the controller
        // at once.
        if (ad != null) {
            playerMuter?.handleEvent(ad, object : PlaybackCallback {
                override fun onPlayerInfo(playerInfo: PlayerInfo?) {
                    if (playerInfo == null) stop()
                    else {
                        eventBus?.publish(
                            AdEventType2.ON_PLAYER_DURATION_READY,
                            playerInfo.duration
                        )

                        // Only playback whose initial state is UnMuted goes on to reporting; any
                        // other state stops the controller after the duration has been published.
                        if (playerInfo.initialPlaybackState == VolumeState.UnMuted) {
                            playerInfoFlow?.value = playerInfo
                            collectPlayerState()
                        } else {
                            stop()
                        }
                    }
                }
            }) ?: stop()
        } else {
            stop()
        }
    }

    private fun collectPlayerState() {
        // Both flows are null once the controller has been released, so a callback that arrives
        // late just stops again.
        if (playerInfoFlow == null || paramsFlow == null) {
            stop()
        } else {
            job = (scope + exceptionHandler).launch {
                playerInfoFlow?.run {
                    job?.ensureActive()
                    paramsFlow?.combine(
                        this
                    ) { params, playerInfo ->
                        job?.ensureActive()
                        // The combined flow yields null until both sides are set;
                        // filterNotNull().first() suspends until the first complete pair and then
                        // stops collecting, so params already stored make it resume as soon as the
                        // player info arrives.
                        if (params == null || playerInfo == null) null
                        else params to playerInfo
                    }?.filterNotNull()?.first().let { pair ->
                        runSafely {
                            pair?.let { (params, playerInfo) ->
                                if (playerInfo.videoUrl.isValidVideoUrl())
                                    params.eventValue(playerInfo.videoUrl)
                                job?.ensureActive()
                                emitParams(params)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun emitParams(params: AdContextHolder) {
        // The report goes out on the IO dispatcher, and stop() follows the send, so each
        // controller sends at most one report.
        scope.launch(Dispatchers.IO) {
            EndPointRequests.send(ReportRequest(params))
            stop()
        }
    }

    private fun String?.isValidVideoUrl(): Boolean {
        if (this != null) {
            val uri = Uri.parse(this)
            val scheme = uri.scheme
            if (!scheme.isNullOrBlank() && scheme != "file") {
                return true
            }
        }
        return false
    }


    /**
     * Keyed as CoroutineExceptionHandler, so adding it to scope replaces any handler the scope
     * already carries.
     */
    private inner class ExceptionHandlerElement : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ignore(exception)
            stop()
        }
    }

}
