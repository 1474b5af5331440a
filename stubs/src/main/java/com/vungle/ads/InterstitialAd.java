// Stand-in for Vungle SDK class InterstitialAd: an interstitial that can be loaded and played.
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId) { super(placementId); }

    public void play(Context context) { play(); }
}
