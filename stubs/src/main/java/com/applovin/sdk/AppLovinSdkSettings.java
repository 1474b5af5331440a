// Stand-in for AppLovin's AppLovinSdkSettings (MAX ad service): keeps the values it is given.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private boolean muted;
    private boolean verboseLogging;
    private final Map<String, String> extraParameters = new HashMap<>();

    public boolean getMuted() {
        return muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    /**
     * Stored but never read, so no extra parameter changes anything here, unlike AppLovin.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
