// Stand-in for ironSource SDK class NetworkSettings: a network's name and settings from the mediation config.
package com.ironsource.mediationsdk.model;

import org.json.JSONObject;

public class NetworkSettings {
    private final String providerName;
    private final JSONObject applicationSettings;

    public NetworkSettings(String providerName, JSONObject applicationSettings) {
        this.providerName = providerName;
        this.applicationSettings = applicationSettings;
    }

    public String getProviderName() { return providerName; }

    public JSONObject getApplicationSettings() { return applicationSettings; }
}
