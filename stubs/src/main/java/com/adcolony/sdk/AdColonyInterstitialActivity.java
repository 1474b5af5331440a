// Stand-in for AdColony SDK class AdColonyInterstitialActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.adcolony.sdk;

import android.app.Activity;

public class AdColonyInterstitialActivity extends Activity {
}
