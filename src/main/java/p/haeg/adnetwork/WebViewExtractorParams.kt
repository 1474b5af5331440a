/*
 * Bundles the inputs for one WebView extraction: a coroutine scope, separate dispatchers for the
 * extraction work and for delivering the result, the source object held weakly, and the network
 * class and function name. The secondary constructor uses Dispatchers.Default for both dispatchers
 * and wraps a plain source object itself.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Holds everything needed to run one WebView extraction; the callback runs on callbackDispatcher
 * with the found WebView, or null when none is found.
 */
data class WebViewExtractorParams constructor(
    val coroutineScope: CoroutineScope,
    val extractorDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: AdObjectType,
    val from: WeakReference<Any>,
    val md: Int,
    val jsWrapperFlow: AdSessionController?,
    val adNetworkClass: Class<*>,
    val functionName: String,
    val params: AdContextHolder?,
    val resultCallback: ((WebView?) -> Unit)?
) {
    /**
     * The source is held only weakly, so it can be garbage-collected while extraction is pending,
     * and from.get() may then return null.
     */
    constructor(
        coroutineScope: CoroutineScope,
        reflectionId: AdObjectType,
        from: Any,
        md: Int,
        jsWrapperFlow: AdSessionController?,
        adNetworkClass: Class<*>,
        functionName: String,
        params: AdContextHolder?,
        resultCallback: ((WebView?) -> Unit)? = null
    ) : this(
        coroutineScope = coroutineScope,
        extractorDispatcher = Dispatchers.Default,
        callbackDispatcher = Dispatchers.Default,
        reflectionId = reflectionId,
        from = WeakReference(from),
        md = md,
        jsWrapperFlow = jsWrapperFlow,
        adNetworkClass = adNetworkClass,
        functionName = functionName,
        params = params,
        resultCallback = resultCallback
    )
}
