// Stand-in for Unity Ads SDK interface IUnityAdsShowListener: told when a shown ad starts and completes.
package com.unity3d.ads;

/**
 * Unity Ads also declares onUnityAdsShowFailure and onUnityAdsShowClick, which this stub leaves
 * out.
 */
public interface IUnityAdsShowListener {
    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);
}
