/*
 * Builds and sends tracking requests for an ad shown in a web view, using a wrapped MediatedAd as
 * the source of its identifiers. handleAdResponse marks the load started and copies the ad's data
 * into adParams. Unless the ad unit is excluded or suppressed, it then sends an InitRequest and
 * possibly a sample report. Requests go to pendingSends when isDucAllowed() is true and to
 * AdRequestQueue otherwise. On refresh, listener state is destroyed and the new web view gets a
 * wrapping client that reacts to finished page loads.
 */
package p.haeg.adnetwork;

import android.os.Build;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAd<T> extends AdEventSource {

    public MediatedAd wrappedAd;

    public WebViewAd(AdContextHolder params, MediatedAd wrappedAd, ParamsEnricher interceptor,
                     AdFormat format, Object dummyObject, EventBus eventBus, boolean isSampling, boolean isSendingDuc, JSONObject json) {
        super(format, dummyObject, eventBus, isSampling, isSendingDuc,true,json);
        this.adParams = params;
        this.wrappedAd = wrappedAd;
        this.interceptor = interceptor;
        this.isUserConsumed = new AtomicBoolean(true);
    }

    // Hides the banner until the web view finishes loading real content
    public final void setupWebViewClient(WeakReference<WebView> webViewWeakReference) {
        WebView webView = webViewWeakReference.get();
        // WebView.getWebViewClient exists only from API 26, so on older versions the client is
        // left alone and the banner is not hidden here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (webViewWeakReference.get() != null) {
                hideBanner();
                webView.setWebViewClient(new ForwardingWebViewClient(webView.getWebViewClient()) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // A blank page shows the banner. Any other URL is forwarded to the
                        // delegate, and then clearWebView runs.
                        if (!"about:blank".equals(url)) {
                            if (delegate != null) {
                                delegate.onPageFinished(view, url);
                            }
                            clearWebView(webViewWeakReference, null);
                        } else {
                            showBanner();
                        }
                    }
                });

                // clearWebView also runs right after the new client is installed, not only after a
                // real page finishes.
                clearWebView(webViewWeakReference, null);
            }

        }
    }

    public void refresh() {
        showBanner();
    }

    @Override
    public void init(String tag, AdAdapter2 source, AdType2 adTrackingInfo, ParamsEnricher interceptor) {
        this.setAdInfo(source);
        adParams.setAdNetwork(source.getAdSdk());
        adParams.setRevenueData(adJson);
        this.adListener = adTrackingInfo;
        this.interceptor = interceptor;
        // This subscription is what delivers APP_ON_USER_CONSUMED to onUserConsumed, so init must
        // run before that event can be handled.
        this.userConsumedObserver = new EventBusParams<>(AdEventType2.APP_ON_USER_CONSUMED, this::onUserConsumed);
        AdSdkManager.instance.getScope().subscribeData(userConsumedObserver);
    }

    @Override
    public void onSessionEnd() {
        adParams.reloadDefaults();
    }

    @Override
    public void destroy() {
        super.destroy();
        wrappedAd = null;
    }

    public final void loadAdRequest(T nsAd) throws JSONException {

        if (eventBus != null) {
            // Published before the request is built, so subscribers see adParams before the ad
            // data below is copied in.
            eventBus.publish(AdEventType2.ON_PARAMS_READY, adParams);
        }

        AdAdapter2 adSource = wrappedAd;
        if (adSource != null) {
            adParams.setAdData(adSource.getAdData());
        }

        InitRequest request = new InitRequest(adParams, DefaultSuccessResponse.class, (status, reqId, result) -> {

        });

        // When the request is deferred, fillAdData and isParamsReady are skipped; the request is
        // only stored.
        if (isDucAllowed()) {
            pendingSends.add(request);
        } else {
            fillAdData(nsAd);
            isParamsReady.set(true);
            AdRequestQueue.getInstance().sendRequest(request);
        }

    }

    @Override
    public boolean isExcludedAdUnit(){
        // True only for a GAM-mediated ad whose ad unit ID is in the publisher's excluded list.
        // Example: if the list holds "u1" and adParams has ad unit "u1", GAM gives true and any
        // other mediator gives false. A missing publisher config or missing params also gives
        // false.
        if (wrappedAd != null &&
                wrappedAd.getMediatorSdk() == AdSdk.GAM &&
                AdSdkManager.instance.getPublisherConfig() != null &&
                adParams != null && AdSdkManager.instance.getPublisherConfig().getExcludedAdUnits().contains(adParams.getAdUnitId()))
        {
            return true;
        }
        return false;
    }

    public final void fillAdData(T nsAd){

        MediatedAd adSource = wrappedAd;
        // Returns early when wrappedAd is null, for example after destroy.
        if (adSource == null) {
            return;
        }

        adParams.adUnitId(adSource.getAdSource(nsAd));
        adParams.creativeId(adSource.getCreativeId());
        adParams.buildThresholdParams(adSource.getAdSize());
        adParams.adFormatCounter(adSource.getAdUnitConfig());
        adParams.mediator(adSource.getMediatorSdk());
        adParams.adUnitId(adSource.getAdUnitId());
        adParams.setAdNetwork(adSource.getAdSdk());
        // The bidding ID is cleared on every fill.
        adParams.setBiddingId(null);
        adParams.setAdData(adSource.getAdData());
    }

    public void handleAdResponse(T nsAd, JSONObject sampleAdJson) {

        try {
            // A JSONException from any later step is swallowed, which leaves isLoadStarted true
            // and keeps whatever params were already set.
            isLoadStarted.set(true);

            fillAdData(nsAd);

            if (!isExcludedAdUnit() && !isAdSuppressed()){
                loadAdRequest(nsAd);

                maybeSendSample(nsAd, sampleAdJson);
            }

            // Content JSON is stored for sampling even when the ad unit is excluded or suppressed.
            if (isSampling.get()) {
                adParams.setContentJson(sampleAdJson);
            }
        } catch (JSONException ignored) {
        }
    }

    public final void maybeSendSample(T nsAd, JSONObject sampleAdJson) throws JSONException {
        // A sample is sent only when there is sample JSON, params and a supported creative ID, and
        // only when the handler approves. It goes out as a non-impression sample with no decision.
        if (sampleAdJson != null && adParams != null && AdUtils.isSupportedValue(adParams.getCreativeId())) {
            if (SampleAdDataHandler.getInstance().shouldSendSample(adParams)) {
                loadAdWithParams(nsAd, sampleAdJson, null,false, true);
            }
        }
    }

    @Override
    public void copyParams() {

    }

    public final void loadWithSample(boolean isImp, boolean isSample, AdContextHolder params){
        // enrich may call back later. The enriched ad data is copied onto params before the
        // request, and any exception inside the callback is logged and dropped.
        interceptor.enrich(params, enrichedParams -> {
            try {
                params.setAdData(enrichedParams.adData);
                requestAd(isImp, isSample, enrichedParams);
            }catch (Exception e) {
                MibeFenLog.ignore(e);
            }

        });
    }

    public void loadAdWithParams(T nsAd, JSONObject sampleAdJson, AdDecision decision, boolean isImp, boolean isSample)
            throws JSONException {

        if (isExcludedAdUnit() || isAdSuppressed()){
            return;
        }

        adParams.setContentJson(sampleAdJson);
        // Built from adParams with the same impression ID; the blocking info is set on this new
        // holder.
        AdContextHolder newParams = new AdContextHolder(adParams, adParams.getImpressionId());
        if (decision != null ) {
            newParams.setBlockingInfo(decision.toBlockingInfo());
        }
        if (interceptor != null) {
            loadWithSample(isImp, isSample, newParams);
        } else {
            requestAd(isImp, isSample,newParams);
        }
    }


    private void requestAd(boolean isImp, boolean isSample, AdContextHolder params) throws JSONException {
        AdAdapter2 adSource = wrappedAd;
        if (adSource != null) {
            params.setAdData(adSource.getAdData());
        }

        ReportRequest4 request = new ReportRequest4(isImp, isSample, false, params, DefaultSuccessResponse.class,
                (status, reqId, result) -> {
                    // The callback ignores the status, so a sample is saved or updated whatever
                    // the result.
                    if (isSample) {
                        SampleAdDataHandler.getInstance().saveOrUpdateSample(params);
                    }
                });
        if (isDucAllowed()) {
            pendingSends.add(request);
        } else {
            AdRequestQueue.getInstance().sendRequest(request);
        }
    }


    @Override
    public void onLoad(WeakReference<WebView> webViewWeakReference, String resp, boolean toPauseAd) {

    }

    @Override
    public void onRefresh(WeakReference<WebView> newWebViewWeakReference) {
        // Existing listener state is torn down before the new web view is wired.
        onDestroy();
        if (newWebViewWeakReference != null && newWebViewWeakReference.get() != null) {
            AdUtils.runSafely(() -> {
                // post runs setupWebViewClient on the web view's UI thread; runSafely wraps the
                // posting itself.
                newWebViewWeakReference.get().post(() -> setupWebViewClient(newWebViewWeakReference));
            });
        }
    }
}
