/*
 * Contract for an analytics backend: initialise with app key, channel, debug flag and user id,
 * then report events.
 */
package app.abtest;

import java.util.Map;

public interface AnalyticsSdk {
    String getAppKey();

    String getChannel();

    String getDeviceId();

    void initialize(String appKey, String channel, boolean debug, String userId);

    void setCallback(AttributionListener listener);

    void trackEvent(String eventName, Map<String, Object> params);
}
