package p.haeg.adnetwork

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean
import java.util.stream.Collectors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Singleton class responsible for detecting Application Not Responding (ANR) exceptions.
 * It provides mechanisms to start scanning for ANR logs and process detected ANRs.
 */
internal object AnrDetector {

    // Flag to prevent multiple ANR reports from being processed in a single session
    private val anrReported = AtomicBoolean(false)

    /**
     * Starts ANR scanning process.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun start(
        context: Context,
        taskDispatcher: CoroutineDispatcher,
        anrLogExtractorCallback: (String, String) -> Unit
    ) {
        // start requires API R because getHistoricalProcessExitReasons and ApplicationExitInfo
        // only exist from that level.
        val activityService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        launchScan(activityService, taskDispatcher, anrLogExtractorCallback)
    }

    /**
     * Initiates scanning for ANRs asynchronously.
     * It runs on the shared coroutine scope and fetches historical exit reasons,
     * checking for ANRs, and triggering the callback if found.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun launchScan(
        activityService: ActivityManager,
        taskDispatcher: CoroutineDispatcher,
        anrLogExtractorCallback: (String, String) -> Unit
    ) {
        // This check runs before launching, and processExitInfo checks again, because a scan
        // already in flight can set the flag first.
        if (anrReported.get()) {
            // Prevent repeated ANR processing within the same session
            return
        }

        ScopeProvider.sharedScope.launch(taskDispatcher) {
            // The scan is cancelled if it takes more than 60 seconds.
            withTimeout(60_000) {
                try {
                    // With a null package, pid 0 and maxNum 1, the call asks for the most recent
                    // recorded exit of this app; first picks it only when it is an ANR entry.
                    activityService.getHistoricalProcessExitReasons(null, 0, 1)
                        .first {
                            it.reason == ApplicationExitInfo.REASON_ANR
                        }.let { anrData ->
                            processExitInfo(anrData, anrLogExtractorCallback)
                        }
                } catch (noValueException: NoSuchElementException) {
                    // No ANR found, ignore
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun processExitInfo(applicationExitInfo: ApplicationExitInfo, anrLogExtractorCallback: (String, String) -> Unit) {
        try {
            // Prevent double processing of the same ANR
            if (anrReported.get()) {
                return
            }

            // use closes the trace stream, reader and buffer even when parsing throws; an
            // IOException from the stream is swallowed below.
            applicationExitInfo.traceInputStream?.use { inputStream ->
                InputStreamReader(inputStream).use { streamReader ->
                    BufferedReader(streamReader).use { buffer ->
                        val totalCoupledTrace = buffer.lines().collect(Collectors.joining("\n"))  // log for unknown parsing exception
                        try {  // parsing log, try to make it more readable but may fail if format is different
                            // first throws when no line starts with "main" in quotes, sending the
                            // unparsed trace to the fallback branch.
                            val mainThread = totalCoupledTrace.split("\n").first { it.startsWith("\"main\"") }
                            // Everything before the "main" thread header is dropped, so the
                            // callback receives only the main thread's block onward.
                            val stacktraceOnly =
                                totalCoupledTrace.substring(totalCoupledTrace.indexOf(mainThread))
                            // A blank line ends the main thread block; if none exists, the index
                            // is -1 and the lookup below throws, which falls back to sending the
                            // raw log.
                            val firstEmptyLine = stacktraceOnly.split("\n").indexOfFirst { it.isEmpty() }
                            val lineBeforeNextHeader = stacktraceOnly.split("\n")[firstEmptyLine - 1]
                            // Cutting at the first occurrence of the last line of the block
                            // removes that line as well as everything after it.
                            val stacktraceOnlyFiltered = stacktraceOnly.substring(0, stacktraceOnly.indexOf(lineBeforeNextHeader))
                            val reason = stacktraceOnlyFiltered.plus("ProcessId = ${applicationExitInfo.pid}\n")
                            anrLogExtractorCallback(reason, "ANR")
                            // The flag is set only after a successful parse, so a raw-log fallback
                            // still lets a later scan report the ANR again.
                            anrReported.set(true)  // ANR parsed successfully, do not catch any further ANR events
                        } catch (e: Exception) {   // parsing anr failed, pass full log in raw format
                            anrLogExtractorCallback(totalCoupledTrace, "ANR_TRACE_TOTAL")
                            ignore(e)
                        }
                    }
                }
            }
        } catch (ioe: IOException) {  // no processing needed
            ignore(ioe)
        }
    }
}
