// Stand-in for ironSource SDK class AdData: the server data (the bid's markup) and configuration of one ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.HashMap;
import java.util.Map;

public class AdData {
    private final String serverData;
    private final Map<String, Object> configuration = new HashMap<>();

    public AdData(String serverData, Map<String, Object> configuration) {
        this.serverData = serverData;
        if (configuration != null) this.configuration.putAll(configuration);
    }

    public String getServerData() { return serverData; }

    public Map<String, Object> getConfiguration() { return configuration; }
}
