// Stand-in for Mintegral SDK class MBCommonActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.mbridge.msdk.activity;

import android.app.Activity;

public class MBCommonActivity extends Activity {
}
