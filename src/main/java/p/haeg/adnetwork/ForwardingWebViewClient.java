/*
 * Wraps another WebViewClient so that WebView callbacks still reach it while selected URLs are
 * reported to a ReportListener. Most callbacks notify the listener first, then run the base
 * WebViewClient behaviour, then forward to the delegate. For methods that return a value, the
 * delegate's answer wins, and the base answer is used only when no delegate is set. clear() drops
 * both references, after which only the base behaviour runs. A render-process crash is handled
 * separately, by handing the teardown work to the listener.
 */
package p.haeg.adnetwork;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ForwardingWebViewClient extends WebViewClient {

    /**
     * The delegate is public and nullable. Every forwarding call checks it, so it may be replaced
     * or cleared between callbacks.
     */
    public WebViewClient delegate;

    /**
     * The listener receives page URLs as strings through onMessage and request URIs through
     * onOpenUrl. The constructor does not set it, so nothing is reported until it is assigned.
     */
    public ReportListener listener;

    public ForwardingWebViewClient(WebViewClient delegate) {
        this.delegate = delegate;
    }

    public WebViewClient getDelegate() {
        return delegate;
    }

    /**
     * Callbacks that arrive after this, including a pending render-process-gone task, find both
     * references null and skip forwarding and reporting.
     */
    public void clear() {
        this.delegate = null;
        this.listener = null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // WebView calls this for each resource a page loads, so the listener can hear it many
        // times per page.
        if (listener != null) {
            listener.onMessage(url);
        }
        super.onLoadResource(view, url);
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (listener != null) {
            listener.onMessage(url);
        }
        super.onPageCommitVisible(view, url);
        if (delegate != null) {
            delegate.onPageCommitVisible(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onMessage(url);
        }
        super.onPageFinished(view, url);
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) {
            listener.onMessage(url);
        }
        super.onPageStarted(view, url, favicon);
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // Only the requesting host is reported, not a full URL.
        if (request != null && listener != null) {
            listener.onMessage(request.getHost());
        }
        super.onReceivedClientCertRequest(view, request);
        if (delegate != null) {
            delegate.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This reports through onOpenUrl with the request's Uri, unlike the string-based callbacks
        // above.
        if (request != null && listener != null) {
            listener.onOpenUrl(request.getUrl());
        }
        super.onReceivedError(view, request, error);
        if (delegate != null) {
            delegate.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older error callback reports nothing to the listener.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request != null && listener != null) {
            listener.onOpenUrl(request.getUrl());
        }
        super.onReceivedHttpError(view, request, errorResponse);
        if (delegate != null) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
        if (delegate != null) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The method always returns true, which tells WebView that the crash was handled so the
        // app process is not killed. This holds even when no listener or delegate is set.
        super.onRenderProcessGone(view, detail);
        // Without a listener, nothing else happens: the delegate is not told, and the WebView is
        // not destroyed. With a listener, the delegate call, onClose and the teardown are wrapped
        // in a SafeCallable that runs whenever the listener runs the event.
        if (listener != null) {
            listener.onEvent(new SafeCallable(() -> {
                // Both references are re-checked inside the task because clear() may have run
                // between scheduling and execution.
                if (delegate != null) {
                    delegate.onRenderProcessGone(view, detail);
                }
                if (listener != null) {
                    listener.onClose();
                }
                // A WebView whose renderer is gone cannot be used again, so both clients are
                // detached and the view is destroyed.
                if (view != null) {
                    view.setWebViewClient(null);
                    view.setWebChromeClient(null);
                    view.destroy();
                }
                return Boolean.TRUE;
            }));
        }
        return true;
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        super.onSafeBrowsingHit(view, request, threatType, callback);
        if (delegate != null) {
            delegate.onSafeBrowsingHit(view, request, threatType, callback);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        if (delegate != null) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request != null && listener != null) {
            listener.onOpenUrl(request.getUrl());
        }
        // The base call returns null, which lets WebView load the resource normally. A delegate's
        // response, null included, replaces it.
        WebResourceResponse response = super.shouldInterceptRequest(view, request);
        if (delegate != null) {
            return delegate.shouldInterceptRequest(view, request);
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (listener != null) {
            listener.onMessage(url);
        }
        WebResourceResponse response = super.shouldInterceptRequest(view, url);
        if (delegate != null) {
            return delegate.shouldInterceptRequest(view, url);
        }
        return response;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        boolean override = super.shouldOverrideKeyEvent(view, event);
        if (delegate != null) {
            return delegate.shouldOverrideKeyEvent(view, event);
        }
        return override;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            listener.onMessage(url);
        }
        // The base call returns false, which allows the load, unless a delegate answers otherwise.
        boolean override = super.shouldOverrideUrlLoading(view, url);
        if (delegate != null) {
            return delegate.shouldOverrideUrlLoading(view, url);
        }
        return override;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request != null && listener != null) {
            listener.onOpenUrl(request.getUrl());
        }
        boolean override = super.shouldOverrideUrlLoading(view, request);
        if (delegate != null) {
            return delegate.shouldOverrideUrlLoading(view, request);
        }
        return override;
    }

}
