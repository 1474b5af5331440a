package p.haeg.adnetwork

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.mibefen.sdk.engine.adformat.AdDataType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Finds a WebView for an ad. It first walks the view tree of an Activity or View, then falls back
 * to a reflective search capped at 2000 ms, and hands the result to the callback and the JS
 * wrapper on the callback dispatcher.
 */
class WebViewExtractor {

    @Volatile
    private var job: Job? = null

    @Volatile
    private var pendingParams: WebViewExtractorParams? = null

    fun start(params: WebViewExtractorParams) {
        val currentJob = job
        // While a job exists, the call only records params; they are started later from
        // completeExtraction after a failed search.
        if (currentJob != null) {
            // Job exists, synchronize on it to safely store pending
            synchronized(currentJob) {
                pendingParams = params
            }
            return
        }

        // Clear any pending and launch new job
        pendingParams = null
        job = params.coroutineScope.launch(params.extractorDispatcher) {
            val startTime = System.currentTimeMillis()
            var webView: WebView? = null

            // An Activity is searched from its decor view's root and a View from itself; any other
            // referent, or a null from get(), leaves webView null for the reflective search.
            when {
                params.from.get() is Activity -> {
                    webView = WebUtils.findWebViewIn((params.from.get() as Activity).window.decorView.rootView)
                }

                params.from.get() is View -> {
                    webView = WebUtils.findWebViewIn(params.from.get() as? View)
                }
            }

            if (webView == null) {
                webView = findWebView(params)
            }
            // resultCallback sees every outcome, null included, before the JS wrapper is updated.
            withContext(params.callbackDispatcher) {
                params.resultCallback?.invoke(webView)
            }

            if (webView == null) {
                completeExtraction(params, startTime)
            } else {
                deliverWebView(params, webView)
            }
        }
    }

    private suspend fun findWebView(
        params: WebViewExtractorParams,
    ): WebView? {
        // Yields null both when the search finds nothing and when it runs past 2000 ms.
        return withTimeoutOrNull(2000L) {
            ReflectionSearch.findInstanceCached(
                params.reflectionId,
                WebView::class.java,
                params.from.get(),
                params.md
            )
        }
    }

    private suspend fun deliverWebView(
        params: WebViewExtractorParams,
        result: WebView,
    ) {
        withContext(params.callbackDispatcher) {
            params.jsWrapperFlow?.setWebView(result)
        }
    }

    private suspend fun completeExtraction(params: WebViewExtractorParams, startTime: Long) {
        // Cleared first so that start(pending) below launches a fresh job instead of queueing the
        // params again.
        job = null
        // The failure is logged only while the source object can still be reached.
        params.from.get()?.let {
            logExtractionFailure(
                from = it,
                md = params.md,
                adNetworkClass = params.adNetworkClass,
                functionName = params.functionName,
                duration = System.currentTimeMillis() - startTime,
                params = params.params
            )
        }
        // Params queued while this job was running start a new extraction
        val pending = pendingParams
        // With params pending, setWebView(null) is skipped and the new extraction delivers its own
        // result.
        if (pending != null) {
            start(pending)
        } else {
            withContext(params.callbackDispatcher) {
                params.jsWrapperFlow?.setWebView(null)
            }
        }
    }

    fun logExtractionFailure(
        from: Any,
        md: Int,
        adNetworkClass: Class<*>,
        functionName: String,
        duration: Long,
        params: AdContextHolder?,
    ) {
        val fromType = if (from is Activity) "Activity" else "Ad object"
        val errorDetails = "$fromType[${from.javaClass.name}] [$from]"

        val errorMessage =
            "Can not extract WebView with MD[$md] from $errorDetails " + "for AdNetwork[${adNetworkClass.simpleName}] with AdDataType[${params?.adDataType}] " + "in $functionName and it took ${duration}ms"
        // Reports when there are no context params, or when reporting is not suppressed and the
        // type is MRAID, because && binds before ||; for example, suppressed MRAID params log
        // nothing.
        if (params == null || !params.isWebViewReportSuppressed() && params.adDataType == AdDataType.MRAID) {
            if (params != null) {
                AnalyticsReporter.logEventWithParams(ErrorReason.WEBVIEW_MISSING, errorMessage, params)
            } else {
                AnalyticsReporter.logEvent(ErrorReason.WEBVIEW_MISSING, errorMessage)
            }
        }
    }

    fun cancel() {
        // Also drops queued params, so nothing restarts from completeExtraction.
        job?.cancel()
        job = null
        pendingParams = null
    }

}
