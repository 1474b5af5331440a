// Stand-in for AppsFlyer's Android SDK (AppsFlyerLib, the attribution service): start() reports success at once and
// hands the conversion listener an organic install; logged events are kept so that a run can read them back.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    /** Each logged event as "name params". */
    public static final List<String> loggedEvents = new CopyOnWriteArrayList<>();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * This and the next three methods do nothing, and a subscribed deep link listener is never
     * called, while the real SDK applies each.
     */
    public void setDebugLog(boolean debug) {
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }

    public void setCustomerUserId(String id) {
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        // Both callbacks run synchronously inside start, whereas the real SDK answers after its
        // network request.
        if (listener != null) {
            listener.onSuccess();
        }
        if (conversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", true);
            conversionListener.onConversionDataSuccess(data);
        }
    }

    public String getAppsFlyerUID(Context context) {
        return "stub-appsflyer-uid";
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(eventName + " " + eventValues);
    }
}
