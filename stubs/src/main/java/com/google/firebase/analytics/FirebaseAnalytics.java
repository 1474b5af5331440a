// Stand-in for Firebase Analytics (Google-hosted, not on Maven Central): keeps each logged event and user property
// so that a run can read them back.
package com.google.firebase.analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {
    static final FirebaseAnalytics instance = new FirebaseAnalytics();
    /** Each logged event as "name bundle". */
    public static final List<String> loggedEvents = new CopyOnWriteArrayList<>();
    public static final Map<String, String> userProperties = new ConcurrentHashMap<>();

    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(name + " " + params);
    }

    /**
     * The id is ignored in this stub, unlike Firebase, which attaches it to later events.
     */
    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /**
     * Ignored here; Firebase applies the timeout.
     */
    public void setSessionTimeoutDuration(long milliseconds) {
    }
}
