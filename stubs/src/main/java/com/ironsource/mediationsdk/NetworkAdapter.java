// Stand-in for a network's ironSource/LevelPlay adapter (an AbstractAdapter of one provider): its ad-unit
// adapters by format, each keeping the network's loaded interstitial ads by instance.
package com.ironsource.mediationsdk;

import com.unity3d.mediation.LevelPlay;

import java.util.HashMap;
import java.util.Map;

public class NetworkAdapter extends AbstractAdapter {
    /** An ad-unit adapter: the network's interstitial ads by instance. */
    public static class InterstitialAdUnitAdapter {
        private final Map<String, Object> mPlacementToInterstitialAd = new HashMap<>();
    }

    private final Map<LevelPlay.AdFormat, Object> mAdUnitAdapters = new HashMap<>();

    /** An adapter of the provider that has loaded the network's interstitial ad for an instance. */
    public NetworkAdapter(String providerName, String instanceId, Object interstitialAd) {
        super(providerName);
        InterstitialAdUnitAdapter interstitials = new InterstitialAdUnitAdapter();
        interstitials.mPlacementToInterstitialAd.put(instanceId, interstitialAd);
        mAdUnitAdapters.put(LevelPlay.AdFormat.INTERSTITIAL, interstitials);
    }
}
