package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer

import android.webkit.JavascriptInterface
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.TemplateEventHandler
import org.json.JSONException

/**
 * [TemplateJavascriptInterface] is responsible to handle communication from Javascript to SDK.
 */
internal class TemplateJavascriptInterface(
    private val eventHandler: TemplateEventHandler,
) {
    /**
     * This sdkVersion will be invoked from Javascript to check SDK version.
     */
    @JavascriptInterface
    fun sdkVersion(): String = "4.5.0"

    /**
     * This logging interface helps tracking events from Javascript.
     */
    @JavascriptInterface
    fun log(message: String) {
        // The page's script controls this message, and it is logged as given.
        MolocoLogger.info(TAG, message)
    }

    /**
     * Forwards an event sent from Javascript to the event handler.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun onEvent(event: String) {
        // JavascriptInterface methods run on the WebView's background bridge thread, not the main
        // thread, so the raw event string reaches the handler off the UI thread.
        eventHandler.handleEvent(event)
    }

    private companion object {
        const val TAG = "TemplateJavascript"
    }
}
