// Stand-in for the LevelPlay SDK's own store of the network adapters that loaded its ads: each wrapped, keyed by the
// ad's id, its format and the adapter's provider. The engine reaches it through the static method that its SDK
// config names ("lp" "nst").
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper;
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoadedAdapters {
    private static final LoadedAdapters instance = new LoadedAdapters();
    private final Map<String, AdapterBaseWrapper> adapters = new ConcurrentHashMap<>();

    private LoadedAdapters() {}

    public static LoadedAdapters getInstance() { return instance; }

    /** Keeps the adapter of a provider ("IronSource") that loaded an ad of a format ("rewardedVideo"). */
    public static void add(String adId, String format, String provider, BaseAdAdapter adapter) {
        instance.adapters.put(adId + "_" + format + "-" + provider, new AdapterBaseWrapper(adapter));
    }
}
