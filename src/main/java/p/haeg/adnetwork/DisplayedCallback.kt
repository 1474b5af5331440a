/*
 * Shared WebView result callback that ignores the WebView it receives.
 */
package p.haeg.adnetwork

import android.webkit.WebView

internal object DisplayedCallback : (WebView?) -> Unit {
    override fun invoke(webView: WebView?) {
    }
}
