// Stand-in for Chartboost SDK class EmbeddedBrowserActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.chartboost.sdk.internal.clickthrough;

import android.app.Activity;

public class EmbeddedBrowserActivity extends Activity {
}
