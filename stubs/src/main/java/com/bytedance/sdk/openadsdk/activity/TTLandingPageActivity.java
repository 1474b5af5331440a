// Stand-in for Pangle SDK class TTLandingPageActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTLandingPageActivity extends Activity {
}
