// Stand-in for Vungle SDK class RewardedAd: a rewarded ad that can be loaded and played.
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseAd {
    public RewardedAd(Context context, String placementId) { super(placementId); }

    public void play(Context context) { play(); }
}
