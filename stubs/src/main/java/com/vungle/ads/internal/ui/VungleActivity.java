// Stand-in for Vungle SDK class VungleActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.vungle.ads.internal.ui;

import android.app.Activity;

public class VungleActivity extends Activity {
}
