/*
 * Finds a player object of a requested class inside an Activity, a view group or any other object,
 * and hands it to a caller's callback. extractAndNotify launches one job on the params' coroutine
 * scope. That job tries a view-tree search for ViewGroup types, falls back to a scoped reflection
 * search, and delivers a non-null result on the callback dispatcher. When nothing is found, it
 * either sets up a poller from the dynamic poller settings or reports null. loadJob and poller
 * hold the single in-flight attempt, and each new call and release cancels it.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BasePlayerRenderer(protected val playerParams: PlayerParams) :
    PlayerConfigLoader(playerParams) {

    private var loadJob: Job? = null
    /**
     * Set only when the first extraction finds nothing and dynamic poller settings exist; it is
     * nulled before each new attempt and on release.
     */
    private var poller: AdPoller<*>? = null

    private fun <T : Any> findView(extract: Class<T>, fromObject: Any?): View? {
        return try {
            // Activities are searched through ViewFinder's activity lookup; anything else is cast
            // to ViewGroup, so a non-ViewGroup object is passed on as null.
            when (fromObject) {
                is Activity -> {
                    ViewFinder.findViewByClassName(fromObject, arrayOf(extract.name))
                }
                else -> {
                    ViewFinder.findViewByClassNameIn(fromObject as? ViewGroup, arrayOf(extract.name))
                }
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so a cancelled job stops; any other failure is logged and
            // treated as not found.
            if (e is CancellationException) {
                throw e
            }
            MibeFenLog.ignore(e)
            null
        }
    }

    /**
     * Returns true only when result is non-null and has been passed to the callback; a null result
     * skips the callback and returns false, which makes extractAndNotify move on to polling or a
     * null report.
     */
    private suspend fun <T : Any> notifyResultSuspend(
        result: T?,
        callback: (T?) -> Unit
    ): Boolean {
        return result?.let {
            notifyCallback(
                result = it,
                callback = callback
            )
            true
        } ?: false
    }

    private suspend fun <T : Any> notifyCallback(
        result: T?,
        callback: (T?) -> Unit
    ) {
        // The callback runs on the params' callback dispatcher, and ensureActive there keeps a job
        // that was cancelled during the dispatch switch from delivering a stale result.
        withContext(playerParams.callbackDispatcher) {
            ensureActive()
            callback(result)
        }
    }

    private fun <T : Any> startPolling(
        scope: CoroutineScope,
        dynamicPollerParams: PollerConfig,
        extract: Class<T>,
        fromObject: Any?,
        callback: (T?) -> Unit
    ) {
        // Gives up before creating a poller if the launching job is already cancelled.
        scope.ensureActive()
        poller = AdPoller.create(
            dynamicPollerParams = dynamicPollerParams,
            content = {
                if (!scope.isActive) {
                    // Each poll first stops the poller once the launching scope is inactive, and
                    // the ensureActive after it then throws, so no further extraction runs.
                    poller?.stop()
                }
                scope.ensureActive()
                extractPlayer(
                    extract = extract,
                    fromObject = fromObject
                )
            },
            callback = {
                scope.ensureActive()
                callback(it)
            }
        )
    }

    private fun <T : Any> extractFallback(
        extract: Class<T>,
        fromObject: Any?
    ): T? {
        // The reflection lookup is keyed by the params' reflection id and uses the md field of the
        // loaded player config.
        return ReflectionSearch.findInstanceScoped(
            playerParams.reflectionId,
            extract,
            fromObject,
            playerConfig.md
        )
    }

    private fun <T : Any> extractPlayer(
        extract: Class<T>,
        fromObject: Any?
    ): T? {
        return try {
            // Example: extract = FrameLayout with an Activity goes to the view search first; a
            // non-view class, or a source that is neither an Activity nor a ViewGroup, goes
            // straight to reflection.
            if (canExtractViewGroup(
                    extract = extract,
                    fromObject = fromObject
                )
            ) {
                findView(
                    extract = extract,
                    fromObject = fromObject
                ) as? T ?: extractFallback(
                    extract = extract,
                    fromObject = fromObject
                )
            } else {
                extractFallback(
                    extract = extract,
                    fromObject = fromObject
                )
            }
        } catch (e: Exception) {
            // An exception from either search is logged and yields null, so the job goes on to
            // polling or a null callback.
            MibeFenLog.ignore(e)
            null
        }
    }

    private fun <T : Any> validatePlayer(
        player: T?,
        extract: Class<T>
    ) {
        // No validation is applied yet.
        player?.let { }
    }

    private fun canExtractViewGroup(
        extract: Class<*>,
        fromObject: Any?
    ): Boolean {
        // True only when the requested class is ViewGroup or a subclass of it and the source can
        // hold a view tree.
        return ViewGroup::class.java.isAssignableFrom(extract) &&
                (fromObject is Activity || fromObject is ViewGroup)
    }

    protected fun <T : Any> extractAndNotify(
        extract: Class<T>,
        fromObject: Any,
        callback: (T?) -> Unit,
    ) {
        // Each call stops the previous poller and cancels the previous job before replacing
        // loadJob, so release only has the latest job left to cancel.
        poller?.stop()
        poller = null
        loadJob?.cancel()
        loadJob = playerParams.coroutineScope.launch {
            ensureActive()
            val player = extractPlayer(
                extract = extract,
                fromObject = fromObject
            )
            ensureActive()
            validatePlayer(
                player = player,
                extract = extract
            )
            // A non-null result is delivered at once; otherwise polling is set up when
            // dynamicPollerParams exist, and without them the callback receives null.
            if (!notifyResultSuspend(
                    result = player,
                    callback = callback
                )
            ) {
                playerParams.dynamicPollerParams?.let {
                    startPolling(
                        scope = this,
                        dynamicPollerParams = it,
                        extract = extract,
                        fromObject = fromObject,
                        callback = callback,
                    )
                } ?: notifyCallback(
                    result = null,
                    callback = callback
                )
            }
        }
    }

    open fun release() {
        // Both fields are nulled, so a second call finds nothing left to stop or cancel.
        poller?.stop()
        poller = null
        loadJob?.cancel()
        loadJob = null
    }
}
