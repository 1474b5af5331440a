/*
 * Routes ad verification results and incidents to either an internal notifier callback or the
 * publisher's listener, using two flags that gate delivery. blocked turns true on the first
 * incident with a block reason; after that, analyzed and loaded reports stop and repeat block
 * notices are not sent. disposed marks the ad as gone and changes whether a new ad should be
 * loaded. The constructor, reset and destroy all install fresh flags, and destroy also releases
 * and drops the callback. Listener calls are posted to the main thread, and incident calls may be
 * delayed.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.mibefen.sdk.engine.listeners.AHAnalyze;
import com.mibefen.sdk.engine.listeners.AHIncident;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.AdAnalyzedInfo;
import com.mibefen.sdk.engine.listeners.AdIncidentInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdIncidentHandler {

    /**
     * When this is set, incidents go only to this notifier and the publisher listener is skipped.
     */
    public AdEventNotifier callback = null;
    /**
     * Set by notifyAdIncident when block reasons arrive. It is cleared only when initFlags
     * installs new flags.
     */
    public AtomicBoolean blocked;
    /**
     * Set by markDisposed. For full-screen formats it turns shouldLoadNewAd off.
     */
    public AtomicBoolean disposed;

    public AdIncidentHandler() {
        initFlags();
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public void markDisposed() {
        disposed.set(true);
    }

    public void reset() {
        initFlags();
    }

    public void destroy() {
        initFlags();
        if (callback != null) {
            // The notifier is released before the reference is dropped. After this, incidents fall
            // through to the publisher listener path.
            callback.release();
        }
        callback = null;
    }

    public final void initFlags() {
        // New AtomicBoolean objects are created rather than reset. Tasks already posted read the
        // fields when they run, so they see the new flags.
        blocked = new AtomicBoolean(false);
        disposed = new AtomicBoolean(false);
    }

    public void setCallback(AdEventNotifier callback) {
        this.callback = callback;
    }

    public AdEventNotifier getCallback() {
        return callback;
    }

    public void logIncident(final AdIncidentInfo incidentInfo) {
        // Logs only in debug mode. A null network, format or view prints as empty text, and the
        // user-defined app or domain line is left out when empty.
        if (AdSdkManager.INSTANCE.isDebugMode()) {
            MibeFenLog.info("MibeFen Incident Detected - \n" +
                    " AdNetwork: " + (incidentInfo.getAdNetwork() != null ? incidentInfo.getAdNetwork() : "") + "\n" +
                    " AdFormat: " + (incidentInfo.getAdFormat() != null ? incidentInfo.getAdFormat().name() : "") + "\n" +
                    " AdUnitId: " + incidentInfo.getUnitId() + "\n" +
                    " CreativeId: " + incidentInfo.getCreativeId() + "\n" +
                    " Blocking Reasons: " + Arrays.toString(incidentInfo.getBlockReasons()) + "\n" +
                    " Reporting Reasons: " + Arrays.toString(incidentInfo.getReportReasons()) + "\n" +
                    " ShouldLoadNewAd: " + incidentInfo.getShouldLoadNewAd() + "\n" +
                    (TextUtils.isEmpty(incidentInfo.getUserDefinedApp()) ? "" : " User Define App: " + incidentInfo.getUserDefinedApp() + "\n") +
                    (TextUtils.isEmpty(incidentInfo.getUserDefinedDomain()) ? "" : " User Define Domain: " + incidentInfo.getUserDefinedDomain() + "\n") +
                    " AdView Object HashCode: " + (incidentInfo.getView() != null ? incidentInfo.getView().hashCode() : ""));
        }
    }

    public void notifyAdAnalyzed(
            final Object adView,
            final AdFormat adFormat,
            AdSdk adNetwork,
            String adUnitId,
            DirectMediationAdNotVerifyReason result,
            AHListener listener
    ) {
        // Nothing is reported once the ad is disposed or blocked, so a blocked ad is not also
        // reported as analyzed.
        if (disposed.get() || blocked.get()) return;
        // Reading the field once into a local keeps a concurrent destroy from nulling it between
        // the check and the call.
        final AdEventNotifier callback = this.callback;
        if (callback != null) {
            callback.notifyNotVerified(adView, adFormat, result, adNetwork, adUnitId);
        }
        if (listener != null) {
            AdAnalyzedInfo info = new AdAnalyzedInfo(toAnalyzedResult(result));
            info.setView(adView);
            info.setAdFormat(adFormat);
            info.setUnitId(adUnitId);
            info.setAdNetwork(adNetwork);
            // Only listeners that implement AHAnalyze receive the analyzed info, and they receive
            // it on the main thread; a plain AHListener gets nothing here.
            if (listener instanceof AHAnalyze) {
                AdUtils.runOnMainThread(() -> {
                    ((AHAnalyze) listener).onAdAnalyzed(info);
                    onAnalyzedInternal(info);
                });
            }
        }
    }

    public void notifyAdLoaded(
            final Object adView,
            final AdFormat adFormat,
            AdSdk adNetwork,
            String adUnitId, AHListener listener
    ) {
        if (disposed.get() || blocked.get()) return;
        final AdEventNotifier callback = this.callback;
        if (callback != null) {
            callback.notifyVerified(adView, adFormat, adNetwork, adUnitId);
        }
        if (listener != null) {
            // A load is reported with the fixed result ANALYZED_SUCCESSFULLY_ON_AD_LOAD, whereas
            // notifyAdAnalyzed maps a reason to its result.
            AdAnalyzedInfo info = new AdAnalyzedInfo(AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD);
            info.setView(adView);
            info.setAdFormat(adFormat);
            info.setUnitId(adUnitId);
            info.setAdNetwork(adNetwork);
            if (listener instanceof AHAnalyze) {
                AdUtils.runOnMainThread(() -> {
                    ((AHAnalyze) listener).onAdAnalyzed(info);
                    onAnalyzedInternal(info);
                });
            }
        }
    }

    public void notifyAdIncident(
            final Object adView,
            final AdFormat adFormat,
            final AdSdk adNetwork,
            final String creativeId,
            String adUnitId,
            final AHListener ahListener,
            Set<AdBlockReason> adBlockReason,
            Set<AdBlockReason> adReportReason,
            final String userDefinedOMDApp,
            final String userDefinedOMDDomain
    ) {
        // When both sets are empty there is nothing to report. Both sets must be non-null.
        if (adBlockReason.isEmpty() && adReportReason.isEmpty()) {
            return;
        }
        // The earlier state is captured before the flag is set, so only the first blocking
        // incident sends a block notice.
        final boolean alreadyBlocked = blocked.get();
        if (!adBlockReason.isEmpty()) {
            blocked.set(true);
        }
        // Formats that are not full-screen always ask for a new ad; full-screen ones do so only
        // while not disposed. For example, a disposed interstitial gives false.
        final boolean shouldLoadNewAd = !adFormat.isFullScreenFormat() || !disposed.get();
        final AdEventNotifier callback = this.callback;
        // When a callback is present the incident goes only there and the method returns, even
        // when the notice is skipped because the ad was already blocked.
        if (callback != null) {
            if (!alreadyBlocked) {
                callback.notifyIncident(adView, adFormat, adNetwork, creativeId, adUnitId, adBlockReason, adReportReason, userDefinedOMDApp, userDefinedOMDDomain, shouldLoadNewAd, disposed.get());
            } else {
                MibeFenLog.warn("Was already blocked, skipping another customMediationListenerWrapper.onAdIncident call!");
            }
            return;
        }
        if (ahListener != null) {
            final AdIncidentInfo info = new AdIncidentInfo(
                    adBlockReason.toArray(new AdBlockReason[0]),
                    adReportReason.toArray(new AdBlockReason[0]),
                    shouldLoadNewAd,
                    userDefinedOMDApp,
                    userDefinedOMDDomain
            );
            info.setView(adView);
            info.setAdFormat(adFormat);
            info.setUnitId(adUnitId);
            info.setAdNetwork(adNetwork);
            info.setCreativeId(creativeId);
            logIncident(info);
            // Delivery waits 800 ms for a full-screen ad that should reload; in every other case
            // it is posted with a delay of 0.
            AdUtils.runOnMainThreadDelayed(() -> {
                if (!adBlockReason.isEmpty() && !alreadyBlocked) {
                    // shouldLoadNewAd is recomputed here because the ad may have been disposed
                    // during the delay.
                    info.setShouldLoadNewAd(!adFormat.isFullScreenFormat() || !disposed.get());
                    ahListener.onAdBlocked(info);
                    onIncidentInternal(info);
                }
                if (ahListener instanceof AHIncident) {
                    // The incident listener sees shouldLoadNewAd true only when the incident had
                    // block reasons and the value captured before the delay was true. A
                    // report-only incident gives false.
                    info.setShouldLoadNewAd(!adBlockReason.isEmpty() && shouldLoadNewAd);
                    ((AHIncident) ahListener).onAdIncident(info);
                }
            }, getBlockDelay(shouldLoadNewAd, adFormat));
        }
    }

    public final long getBlockDelay(boolean shouldLoadNewAd, AdFormat adFormat) {
        // Example: a full-screen ad that is not disposed has shouldLoadNewAd true, so the delay is
        // 800. A non-full-screen ad gets 0.
        return shouldLoadNewAd && adFormat.isFullScreenFormat() ? 800L : 0;
    }

    public final AHAdAnalyzedResult toAnalyzedResult(DirectMediationAdNotVerifyReason directResult) {
        // TIMEOUT and AD_VALIDATED_ON_DISPLAY both become WILL_ANALYZE_ON_DISPLAY. Any reason not
        // listed falls through to the unsupported-network result. A null reason throws
        // NullPointerException from the switch.
        switch (directResult) {
            case NOT_ANALYZED_HOUSE_CAMPAIGN:
                return AHAdAnalyzedResult.NOT_ANALYZED_HOUSE_CAMPAIGN;
            case TIMEOUT:
            case AD_VALIDATED_ON_DISPLAY:
                return AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY;
            case NOT_ANALYZED_SDK_NOT_INITIALIZED:
                return AHAdAnalyzedResult.NOT_ANALYZED_SDK_NOT_INITIALIZED;
            case NOT_ANALYZED_INITIALIZATION_IN_PROGRESS:
                return AHAdAnalyzedResult.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS;
            case NOT_ANALYZED_POLICY_UNAVAILABLE:
                return AHAdAnalyzedResult.NOT_ANALYZED_POLICY_UNAVAILABLE;
        }
        return AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH;
    }

    public final void onIncidentInternal(AdIncidentInfo incidentInfo) {

    }

    public final void onAnalyzedInternal(AdAnalyzedInfo analyzedInfo) {

    }
}
