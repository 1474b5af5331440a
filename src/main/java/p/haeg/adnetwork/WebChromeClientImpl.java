/*
 * Adds nothing to WebChromeClient; every callback keeps the platform default.
 */
package p.haeg.adnetwork;

import android.webkit.WebChromeClient;

public class WebChromeClientImpl extends WebChromeClient {
}
