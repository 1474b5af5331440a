// Stand-in for Chartboost SDK class FullscreenAdActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.chartboost.sdk.view;

import android.app.Activity;

public class FullscreenAdActivity extends Activity {
}
