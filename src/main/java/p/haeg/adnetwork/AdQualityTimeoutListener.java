/*
 * Decorates an AdQualityListener with a per-ad-view timeout and routes each verdict either to the
 * original listener or to a display-time listener. startTimeout schedules a background task that
 * reports TIMEOUT through onAdNotVerified. A verified, incident or display callback for the same
 * view cancels that task first. displayFlag is set by setDisplayListener and cleared by
 * startTimeout and after each verdict; it decides whether onAdVerified and onAdIncident go to
 * displayListener instead of listener. release cancels every pending task and drops both
 * listeners.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdQualityTimeoutListener implements AdQualityListener {

    /**
     * A synchronized map, as it is written both from callers and from the timeout task on a
     * background thread.
     */
    public final Map<Object, ScheduledFuture<?>> timeouts;
    /**
     * A null constructor argument falls back to Constants.shortTimeoutMs.
     */
    public final long timeoutMs;
    public AtomicBoolean displayFlag;
    public AdQualityListener listener;
    public AdQualityListener displayListener;
    /**
     * Start time of the pending timeout; it is set by startTimeout and reset to null by every
     * verdict callback.
     */
    public Long timestamp;

    public AdQualityTimeoutListener(AdQualityListener listener, Long timeoutMs) {
        this.timestamp = null;
        this.listener = listener;
        this.timeoutMs = (timeoutMs == null ? Constants.shortTimeoutMs : timeoutMs);
        this.timeouts = Collections.synchronizedMap(new HashMap<>());
        this.displayFlag = new AtomicBoolean(false);
    }

    public void startTimeout(Object adView, AdFormat adFormat, int ourConfigurationVersion, String ourBaseConfigurationHash) {
        // Cancels an earlier timer for the same view, so a restart never leaves an older future
        // that would later report a stale TIMEOUT.
        cancelTimeout(adView);
        timestamp = System.currentTimeMillis();
        displayFlag.set(false);
        ScheduledFuture<?> future =
                TaskExecutor.getInstance().scheduleBackground(
                        new RunnableTask(() -> {
                            // The task goes through onAdNotVerified itself, which removes its own
                            // future from the map; the firing time is passed as the ad timestamp.
                            onAdNotVerified(adView, adFormat, DirectMediationAdNotVerifyReason.TIMEOUT, ourConfigurationVersion, ourBaseConfigurationHash, System.currentTimeMillis());
                        }), timeoutMs, TimeUnit.MILLISECONDS);
        timeouts.put(adView, future);
    }

    @Override
    public void onAdNotVerified(Object adView, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int ourConfigurationVersion, String ourBaseConfigurationHash, long nativeAdTimestampMillis) {
        cancelTimeout(adView);
        timestamp = null;
        // The field is read once into a local, so a concurrent release that sets it to null cannot
        // null it between the check and the call.
        AdQualityListener listener = this.listener;
        if (listener != null) {
            // Unlike the other verdicts, a not-verified result always goes to listener, whatever
            // displayFlag says.
            listener.onAdNotVerified(adView, adFormat, reason, ourConfigurationVersion, ourBaseConfigurationHash, nativeAdTimestampMillis);
        }
    }

    @Override
    public void onAdVerified(Object adView, AdFormat adFormat, int ourConfigurationVersion, String ourBaseConfigurationHash, long nativeAdTimestampMillis) {
        cancelTimeout(adView);
        timestamp = null;
        // In display mode only displayListener hears the verdict; otherwise only listener does.
        if (displayFlag.get()) {
            AdQualityListener displayListener = this.displayListener;
            if (displayListener != null) {
                displayListener.onAdVerified(adView, adFormat, ourConfigurationVersion, ourBaseConfigurationHash, nativeAdTimestampMillis);
            }
        } else {
            AdQualityListener listener = this.listener;
            if (listener != null) {
                listener.onAdVerified(adView, adFormat, ourConfigurationVersion, ourBaseConfigurationHash, nativeAdTimestampMillis);
            }
        }
        // The flag is cleared so the next verdict goes to listener unless setDisplayListener is
        // called again.
        displayFlag.set(false);
    }

    @Override
    public void onAdIncident(Object adView, AdFormat adFormat, String reason, int ourConfigurationVersion, String ourBaseConfigurationHash, String ourConfiguration, AdBlockReason[] activeDetectors, AdBlockReason[] historical, long nativeAdTimestampMillis) {
        cancelTimeout(adView);
        timestamp = null;
        if (displayFlag.get()) {
            AdQualityListener displayListener = this.displayListener;
            if (displayListener != null) {
                // In display mode an ordinary incident is forwarded as an on-display incident.
                displayListener.onAdIncidentOnDisplay(adView, adFormat, reason, ourConfigurationVersion, ourBaseConfigurationHash, ourConfiguration, activeDetectors, historical, nativeAdTimestampMillis);
            }
        } else {
            AdQualityListener listener = this.listener;
            if (listener != null) {
                listener.onAdIncident(adView, adFormat, reason, ourConfigurationVersion, ourBaseConfigurationHash, ourConfiguration, activeDetectors, historical, nativeAdTimestampMillis);
            }
        }
        displayFlag.set(false);
    }

    @Override
    public void onAdIncidentOnDisplay(Object adView, AdFormat adFormat, String reason, int ourConfigurationVersion, String ourBaseConfigurationHash, String ourConfiguration, AdBlockReason[] activeDetectors, AdBlockReason[] historical, long nativeAdTimestampMillis) {
        cancelTimeout(adView);
        displayFlag.set(false);
        timestamp = null;
        AdQualityListener listener = this.listener;
        if (listener != null) {
            // An on-display incident reaches both listeners, listener first.
            listener.onAdIncidentOnDisplay(adView, adFormat, reason, ourConfigurationVersion, ourBaseConfigurationHash, ourConfiguration, activeDetectors, historical, nativeAdTimestampMillis);
        }
        AdQualityListener displayListener = this.displayListener;
        if (displayListener != null) {
            displayListener.onAdIncidentOnDisplay(adView, adFormat, reason, ourConfigurationVersion, ourBaseConfigurationHash, ourConfiguration, activeDetectors, historical, nativeAdTimestampMillis);
        }
    }

    public void setDisplayListener(Object adView, AdQualityListener displayListener) {
        this.displayListener = displayListener;
        displayFlag.set(true);
        // Cancels the pending timeout, so no TIMEOUT follows once display handling has started.
        cancelTimeout(adView);
    }

    public final void cancelTimeout(Object adView) {
        if (adView != null) {
            ScheduledFuture<?> future = timeouts.remove(adView);
            if (future != null) {
                // cancel(false) lets a timeout task that is already running finish;
                // cancelAllTimeouts interrupts instead.
                future.cancel(false);
            }
        }
    }

    public void release() {
        cancelAllTimeouts();
        if (listener != null) {
            listener = null;
        }

        if (displayListener != null) {
            displayListener = null;
        }
    }

    public final void cancelAllTimeouts() {
        // Iterating a synchronizedMap's entry set requires holding the map's own lock, which this
        // block does.
        synchronized (timeouts) {
            for (Map.Entry<Object, ScheduledFuture<?>> record : timeouts.entrySet()) {
                record.getValue().cancel(true);
            }
            timeouts.clear();
        }
    }
}
