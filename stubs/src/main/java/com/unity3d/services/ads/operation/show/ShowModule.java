// Stand-in for Unity Ads SDK class ShowModule: the shows in progress by placement; completing one tells its listener.
package com.unity3d.services.ads.operation.show;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShowModule {
    private static final ShowModule instance = new ShowModule();
    private final Map<String, IUnityAdsShowListener> listeners = new ConcurrentHashMap<>();

    public static ShowModule getInstance() { return instance; }

    public void startShow(String placementId, IUnityAdsShowListener listener) {
        if (listener == null) return;
        listeners.put(placementId, listener);
        listener.onUnityAdsShowStart(placementId);
    }

    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        IUnityAdsShowListener listener = listeners.remove(placementId);
        if (listener != null) listener.onUnityAdsShowComplete(placementId, state);
    }
}
