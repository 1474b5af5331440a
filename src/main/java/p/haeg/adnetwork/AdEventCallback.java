/*
 * Declares callbacks that report an ad blocked in a WebView, with reasons, optional status,
 * message and ad id, plus blocking-state queries, block clearing and release.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.Set;

public interface AdEventCallback {
    void onAdBlocked(WeakReference<WebView> webViewRef, Set<AdBlockReason> reason, String message, String adId);

    void onAdBlockedWithDetails(WeakReference<WebView> webViewRef, Set<AdBlockReason> reason, Set<AdBlockReason> status, String message, String adId);

    boolean isWebViewBlocked();

    boolean isBlockingEnabled();

    void clearBlocks();

    void release();
}
