/*
 * Verifier for one mediated ad object. verifyAd and analyzeAd validate the request. loadAd then
 * builds an adapter through the factory, following redirect configs, and takes its AdController as
 * the bridge. Display, show, dismiss, click and close calls are forwarded to the bridge when one
 * exists. cleanup releases the previous bridge and adapter before each new verification. release
 * clears incidentHandler, eventBus and scope, so it must be the last call.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.AdapterStatus;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener;
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters;
import com.mibefen.sdk.engine.mediators.AdAnalysisResult;

import java.lang.ref.WeakReference;
import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

public abstract class BaseAdData<T> implements AdVerifier {

    /**
     * Non-null only after analyzeViaAdapter succeeds; cleanup destroys and clears it.
     */
    public AdController bridge;
    /**
     * Held weakly, so the verifier does not keep the ad object alive.
     */
    public WeakReference<T> adRef;
    public AdFormat adFormat;
    /**
     * The adapter built by loadAd. Only the latest one is kept; earlier ones are released.
     */
    public BaseAdapter adDataHolder;
    public AdSdk adSdk;
    public String adUnitId;
    public AdIncidentHandler incidentHandler;
    public AdQualityTimeoutListener timeoutListener;
    public CoroutineScope scope;
    public EventBus eventBus;

    public BaseAdData(MediationParams params) {
        // The ad object is cast to T unchecked. A wrong type surfaces only when the reference is
        // used.
        adRef = new WeakReference<>((T) params.getAdObject());
        adFormat = params.getAdFormat();
        adSdk = params.getMediation();
        adUnitId = params.getMediationUnitId();
        incidentHandler = new AdIncidentHandler();
        scope = ScopeProvider.INSTANCE.getScopeAlt();
        // The event bus runs on the alternate scope, which release cancels.
        eventBus = new EventBus(scope);
    }

    @Override
    public void release() {
        // cleanup already releases the listener and destroys the handler. Here the handler, ad
        // reference, event bus and scope are also dropped for good.
        cleanup();
        if (timeoutListener != null) {
            timeoutListener.release();
        }
        if (incidentHandler != null) {
            incidentHandler.destroy();
        }
        incidentHandler = null;
        adRef.clear();
        if (eventBus != null) {
            eventBus.reset();
        }
        eventBus = null;
        ScopeProvider.INSTANCE.cancelScope(scope);
        scope = null;
    }

    @Override
    public AdResult getLoadResult() {
        // Returns UNKNOWN when no adapter bridge exists, for example after failed validation.
        if (bridge != null) {
            return bridge.getAdResult();
        } else
            return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public AdResult getDisplayResult() {
        // Always a new UNKNOWN result.
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void onAdClicked(Object ad, AdFormat format) {
        if (bridge != null) {
            bridge.onAdClicked();
        }
    }

    @Override
    public void notifyAd(Object adObject) {
    }

    @Override
    public void notifyLoaded() {
        if (bridge != null) {
            // Forwards whatever the weak reference still holds, which may be null.
            bridge.onAdLoaded(adRef.get());
        }
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public VerificationStatus verifyAd(Object policyId, String encoded, AdSdk adSdk, String adapterVersion, String policyNameHash, String adUnitId, String sdkVersion, Map<String, Object> dd, AdQualityTimeoutListener listener) {
        // Clears any earlier verification first, so each call starts with a fresh bridge and
        // adapter.
        cleanup();

        this.timeoutListener = listener;
        incidentHandler.setCallback(new AdEventNotifier(timeoutListener, null));

        // A global not-verify reason skips analysis entirely. It is reported as analyzed, and a
        // null adapter version is sent as an empty string.
        DirectMediationAdNotVerifyReason notVerifyReason = AdSdkManager.instance.getNotVerifyReason();
        if (notVerifyReason != null) {
            incidentHandler.notifyAdAnalyzed(policyId, adFormat, adSdk, adapterVersion != null ? adapterVersion : "", notVerifyReason, null);
            return VerificationStatus.DO_NOT_WAIT;
        }

        // Passes a null listener, so analyzeAd neither runs cleanup again nor replaces the
        // notifier installed above.
        AdAnalysisResult result = analyzeAd(
                AnalysisResultFactory.create(
                        adFormat,
                        policyId,
                        encoded,
                        adapterVersion,
                        policyNameHash,
                        adUnitId,
                        sdkVersion,
                        dd,
                        adSdk
                ),
                null);
        VerificationStatus status = resolveStatus(policyId, adSdk, result);
        if (status != null) return status;

        // When adapter creation failed, analyzeViaAdapter returned null, resolveStatus returned
        // null, and this line returns DO_NOT_WAIT.
        if (adDataHolder == null || bridge == null) return VerificationStatus.DO_NOT_WAIT;

        // The timeout is started only for a bridge that was created successfully.
        if (timeoutListener != null) {
            timeoutListener.startTimeout(
                    policyId,
                    adFormat,
                    adSdk.getId(),
                    adSdk.getName()
            );
        }

        return VerificationMappingsKt.toVerificationStatus(result);
    }

    /**
     * Destroys the incident handler but keeps the reference, so it can receive a new callback. The
     * bridge and adapter are both dropped.
     */
    public void cleanup() {
        if (timeoutListener != null) {
            timeoutListener.release();
        }
        if (incidentHandler != null) {
            incidentHandler.destroy();
        }
        if (bridge != null) {
            bridge.destroy();
            bridge = null;
        }
        clearAdDataHolder();
    }

    @Override
    public AdAnalysisResult analyzeAd(AdAnalysisParameters parameters, AHAnalyzeListener listener) {

        // A listener marks the asynchronous path, which resets state and routes results to that
        // listener.
        if (listener != null) {
            cleanup();
            incidentHandler.setCallback(new AdEventNotifier(null, listener));
        }

        AdAnalysisResult validationResult = validateParameters(parameters);
        if (validationResult != null) {
            if (listener != null) {
                listener.onAdAnalyzed(validationResult, AnalysisResultFactory.create(parameters));
            }
            return validationResult;
        }

        return analyzeViaAdapter(parameters, listener);
    }

    /**
     * Checks run in order, and the first failure wins: an empty network unit id, then a disabled
     * SDK, then an adapter version mismatch. A null return means the parameters are valid.
     */
    public AdAnalysisResult validateParameters(AdAnalysisParameters parameters) {
        if (TextUtils.isEmpty(parameters.getAdNetworkUnitId())) {
            return AdAnalysisResult.MISSING_AD_NETWORK_UNIT_ID;
        }

        AdSdk sdk = parameters.getAdNetworkSdk();
        if (!AdSdkManager2.getDefaultInstance().isAdSdkEnabled(sdk)) {
            return AdAnalysisResult.UNSUPPORTED_AD_NETWORK;
        }

        AdapterStatus status = AdapterRegistry.instance.getAdapterStatus(sdk);
        return status == AdapterStatus.VERSION_MISMATCH
                ? AdAnalysisResult.VERSION_MISMATCH
                : null;
    }

    public final void notifyInvalidAd(AdAnalysisParameters parameters, AHAnalyzeListener listener) {
        if (listener != null) {
            listener.onAdAnalyzed(AdAnalysisResult.INVALID_AD_OBJECT, AnalysisResultFactory.create(parameters));
        }
    }

    /**
     * Only the three validation failures stop verifyAd, after notifying the timeout listener. Any
     * other result, including null, returns null so verification continues.
     */
    public final VerificationStatus resolveStatus(Object policyId, AdSdk sdk, AdAnalysisResult result) {
        if (result == null) return null;
        switch (result) {
            case MISSING_AD_NETWORK_UNIT_ID:
            case VERSION_MISMATCH:
            case UNSUPPORTED_AD_NETWORK:
                if (timeoutListener != null) {
                    timeoutListener.onAdNotVerified(
                            policyId,
                            adFormat,
                            VerificationMappingsKt.toVerifyReason(result),
                            sdk.getId(),
                            sdk.getName(),
                            System.currentTimeMillis()
                    );
                }
                return VerificationStatus.DO_NOT_WAIT;
        }
        return null;
    }

    /**
     * The unit id prefers the network cid over the mediation cid. The creative id is the bid
     * response's string form, or null. The network unit id is stored as the auction id.
     */
    public final AdAnalysisResult analyzeViaAdapter(AdAnalysisParameters parameters, AHAnalyzeListener listener) {

        AdInstanceInfo instanceInfo = createInstanceInfo(parameters.getAdObject(), parameters.getMediationUnitId(), parameters.getBidResponse());
        instanceInfo.setAdUnitId(parameters.getAdNetworkCid() != null ? parameters.getAdNetworkCid() : parameters.getMediationCid());
        instanceInfo.setCreativeId(java.util.Objects.toString(parameters.getBidResponse(), null));
        instanceInfo.setExtras((Map<String, Object>) parameters.getExtraData(), parameters.getAdFormat());
        instanceInfo.setAuctionId(parameters.getAdNetworkUnitId());
        instanceInfo.setSdkVendor(parameters.getAdNetworkSdk());

        loadAd(parameters.getAdObject(), instanceInfo);

        // A missing adapter or bridge is reported to the listener as INVALID_AD_OBJECT and returns
        // null.
        if (adDataHolder == null) {
            notifyInvalidAd(parameters, listener);
            return null;
        }
        bridge = adDataHolder.getAdapter();
        if (bridge == null) {
            notifyInvalidAd(parameters, listener);
            return null;
        }
        bridge.onAdLoaded(adDataHolder.getAdObject());
        // The result depends on the bridge's status. AdNetworkAdapter always reports
        // WAIT_FOR_DIAGNOSING.
        return VerificationMappingsKt.toAnalysisResult(bridge.getVerificationStatus());
    }

    @Override
    public void dismiss() {
        if (bridge != null) {
            bridge.onStop();
        }
    }

    @Override
    public void show() {
        if (bridge != null) {
            bridge.load();
        }
    }

    /**
     * Each attempt releases the previous adapter. When an adapter's config has a pending redirect,
     * the next attempt uses the config as renderer, its adapter name as unit id, and vendor NONE.
     * Example: the first config redirects to name X, and the second has nothing pending, so the
     * loop ends after two attempts. After the fifth attempt, the last adapter is kept even if it
     * still redirects.
     */
    public void loadAd(Object ad, AdInstanceInfo instanceInfo) {
        ScarBiddingRedirectData renderer = null;
        String adUnitId = null;
        // Follows adapter redirects, at most five times.
        for (int i = 1; i <= 5; i++) {
            clearAdDataHolder();
            AdNetworkParams params = createParams(ad, instanceInfo);
            params.setRenderer(renderer);
            if (adUnitId != null) {
                params.setAdUnitId(adUnitId);
            }
            adDataHolder = AdNetworkAdapterFactory.instance.createAdapter(params);
            ScarBiddingRedirectData adapterConfig = AdParamsKt.getAdParamsConfig(adDataHolder);
            if (adapterConfig == null || !adapterConfig.consumePending()) break;
            instanceInfo.setSdkVendor(AdSdk.NONE);
            adUnitId = adapterConfig.getAdapterName();
            renderer = adapterConfig;
        }
    }

    /**
     * The bid response is not used here. Subclasses can override this to use it.
     */
    public AdInstanceInfo createInstanceInfo(Object ad, String mediationId, Object bidResponse) {
        return new AdInstanceInfo(adSdk, ad, adFormat, mediationId);
    }

    public final void clearAdDataHolder() {
        if (adDataHolder != null) {
            adDataHolder.release();
            adDataHolder = null;
        }
    }

    public final AdNetworkParams createParams(Object ad, AdInstanceInfo instanceInfo) {
        // Every adapter built by loadAd shares this verifier's incident handler and event bus.
        return new AdNetworkParams(incidentHandler, instanceInfo, ad, eventBus, null, null);
    }

    public void onAdDisplayed(Object ad) {
        // Once the ad is displayed, the incident handler is marked disposed, and then the shown ad
        // is handed to the bridge.
        incidentHandler.markDisposed();
        if (bridge != null) {
            bridge.setAdObject(ad);
        }
    }

    @Override
    public void verifyAdAsync(Object policyId, String encoded, AdSdk adSdk, String adapterVersion, String policyNameHash, String adUnitId, String sdkVersion, Map<String, Object> dd, AdQualityListener listener) {
        // The display listener is registered before policyId is treated as the displayed ad.
        if (timeoutListener != null) {
            timeoutListener.setDisplayListener(policyId, listener);
        }
        onAdDisplayed(policyId);
    }

    @Override
    public void setAdView(Object adView) {
        adRef = new WeakReference<>((T) adView);
    }

    @Override
    public Object getAdObject() {
        // Always null. The ad object is available only through adRef.
        return null;
    }

    @Override
    public void onAdClosed(Object ad, AdFormat templateType) {
        if (bridge != null) {
            bridge.onAdClosed();
        }
    }
}
