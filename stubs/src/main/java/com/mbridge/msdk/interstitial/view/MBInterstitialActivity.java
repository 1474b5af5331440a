// Stand-in for Mintegral SDK class MBInterstitialActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.mbridge.msdk.interstitial.view;

import android.app.Activity;

public class MBInterstitialActivity extends Activity {
}
