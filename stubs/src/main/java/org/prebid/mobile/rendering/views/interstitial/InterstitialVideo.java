// Stand-in for Prebid Mobile SDK class InterstitialVideo: the dialog that plays a video interstitial.
package org.prebid.mobile.rendering.views.interstitial;

import android.content.Context;

import org.prebid.mobile.rendering.interstitial.AdBaseDialog;

public class InterstitialVideo extends AdBaseDialog {
    public InterstitialVideo(Context context) { super(context); }
}
