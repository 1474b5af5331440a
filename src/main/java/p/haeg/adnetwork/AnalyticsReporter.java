/*
 * Queues sampled analytics events for an ErrorReason. The public wrappers build an AdContextHolder
 * and call logEventInternal, which skips events that lose the sampling draw, sets name, type and
 * value, and sends an ApiEventRequest through AdRequestQueue. A non-empty cache key is rotated by
 * saveEventTime after a SUCCESS result or after a lost draw.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import org.json.JSONObject;

public class AnalyticsReporter {

    /**
     * The enum name becomes the event name and the ad unit id becomes ad data; the null cache key
     * means nothing is rotated.
     */
    public static void logEvent(@NonNull ErrorReason errorReason, String adUnitId) {
        logEventInternal(null, errorReason, errorReason.name(), adUnitId, new AdContextHolder("", null));
    }

    public static void logEventWithParams(@NonNull ErrorReason errorReason, String adUnitId, AdContextHolder adParams) {
        logEventInternal(null, errorReason, errorReason.name(), adUnitId, adParams);
    }

    public static void logEventWithValue(@NonNull ErrorReason errorReason, String eventName, String value) {
        logEventInternal(null, errorReason, eventName, value, new AdContextHolder("", null));
    }

    public static void logEventInternal(String cacheEventKey, @NonNull ErrorReason errorReason, @Nullable String eventName, String value, AdContextHolder adParams) {
        // A lost draw still rotates the cache key but sends no request.
        if (!isEventEnabled(errorReason)) {
            saveEventTime(cacheEventKey);
            return;
        }
        if (!TextUtils.isEmpty(eventName)) {
            adParams.eventValue(eventName);
        }
        adParams.setAdType(errorReason);

        if (!TextUtils.isEmpty(value)) {
            adParams.setAdData(value);
        }
        ApiEventRequest request = new ApiEventRequest(
                adParams,
                DefaultSuccessResponse.class,
                (resultCode, successResponse, restRequest) -> {
                    boolean success = resultCode == ResultCode.SUCCESS;
                    // Only a SUCCESS result rotates the key; on any other result the stored value
                    // stays under cacheEventKey.
                    if (success && !TextUtils.isEmpty(cacheEventKey)) {
                        saveEventTime(cacheEventKey);
                    }
                }
        );
        AdRequestQueue.getInstance().sendRequest(request);
    }

    // Samples events using the configured rate for the reason, falling back to the default rate.
    public static boolean isEventEnabled(@NonNull ErrorReason errorReason) {
        JSONObject ratesJsonObject = AppConfig.instance.getSdkConfigHolder().getJsonObject("rates");
        // With no rates every event goes out; otherwise SDK_EXCEPTION, for example, uses
        // "sdk_exception", then "default", then 1.0.
        if (ratesJsonObject.length() < 1) {
            return true;
        }
        double errorRate = ratesJsonObject.optDouble(errorReason.name().toLowerCase(Locale.US), ratesJsonObject.optDouble("default", 1d));
        return AdUtils.randomChance(errorRate);
    }

    public static void saveEventTime(@Nullable String cacheEventKey) {
        if (TextUtils.isEmpty(cacheEventKey)) {
            return;
        }
        // The current value is read before removeKey runs, so it survives under key_last, while
        // key_last_time gets the current epoch milliseconds.
        LocalStorage.getInstance().putStringAsync(cacheEventKey + "_last", LocalStorage.getInstance().getString(cacheEventKey, ""));
        LocalStorage.getInstance().putLongAsync(cacheEventKey + "_last_time", System.currentTimeMillis());
        LocalStorage.getInstance().removeKey(cacheEventKey);
    }
}
