// Stand-in for Unity Ads SDK class UnityAds: shows a placement's ad; ShowModule reports its completion.
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.services.ads.operation.show.ShowModule;

public final class UnityAds {
    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }

    private UnityAds() {}

    /** Starts showing the placement's ad; the listener is told of the start, and of the completion by ShowModule. */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        // The activity is ignored here; Unity Ads opens its ad from it.
        ShowModule.getInstance().startShow(placementId, listener);
    }
}
