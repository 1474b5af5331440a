/*
 * Detects ANRs and reports them to analytics. registerAnrListener starts detection only when a
 * context exists and the app is in the foreground, using AnrDetector on API 30 and above and a
 * watchdog below that. Both paths feed reportAnr. It skips traces whose header shows a runnable
 * main-thread state, prepends the stored ad references, and labels the ANR as SDK or app by
 * package names found in the stack.
 */
package p.haeg.adnetwork

import android.os.Build
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import kotlinx.coroutines.CoroutineDispatcher

private fun reportAnr(data: String, tag: String = "ANR") {
    // Splits at the first ')' into header and stack, so input without any ')' is dropped
    // unreported.
    val (header, stackTrace) = data.split(Regex("\\)"), limit = 2).let { if (it.size > 1) it[0] to it[1] else return }
    if (!header.contains("state = RUNNABLE") &&
        !header.contains("tid=1 Runnable")
    ) {
        val customData = AdSdkManager.run {
            if (mediationManager.isMediationIntegrated()) {
                "${mediationManager.directMediationAdReferences}\n\n$data"
            } else {
                "${adReferenceStore}\n\n$data"
            }
        }

        val reason = when {
            !stackTrace.contains("p.haeg.w") && !stackTrace.contains("com.mibefen") -> ErrorReason.APP_ANR
            else -> ErrorReason.SDK_ANR
        }

        AnalyticsReporter.logEventWithValue(reason, tag, customData)
    }
}

fun reportThrowable(error: AnrException) {
    error.cause?.let {
        AdUtils.stackTraceToString(it)?.let { reportAnr(it) }
    }
}

fun registerAnrListener(taskDispatcher: CoroutineDispatcher) {
    try {
        MibeFen.getContext()?.let { ctx ->
            if (ForegroundActivityManager.isForeground) {
                if (Build.VERSION.SDK_INT >= 30) {
                    AnrDetector.start(ctx, taskDispatcher) { data: String, tag: String -> reportAnr(data, tag) }
                } else {
                    AnrWatchDog.startWatchDog(::reportThrowable)
                }
            }
        }
    } catch (ignore: Exception) {
        MibeFenLog.ignore(ignore)
    }
}
