// Stand-in for Mintegral SDK class DomainMBCommonActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.mbridge.msdk.activity;

import android.app.Activity;

public class DomainMBCommonActivity extends Activity {
}
