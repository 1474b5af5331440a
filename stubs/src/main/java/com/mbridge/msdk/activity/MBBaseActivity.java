// Stand-in for Mintegral SDK class MBBaseActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.mbridge.msdk.activity;

import android.app.Activity;

public class MBBaseActivity extends Activity {
}
