// Stand-in for Prebid Mobile SDK class AdInterstitialDialog: the dialog that shows an HTML interstitial.
package org.prebid.mobile.rendering.interstitial;

import android.content.Context;

public class AdInterstitialDialog extends AdBaseDialog {
    public AdInterstitialDialog(Context context) { super(context); }
}
