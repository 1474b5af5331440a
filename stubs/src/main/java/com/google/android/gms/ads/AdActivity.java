// Stand-in for Google Mobile Ads SDK class AdActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
