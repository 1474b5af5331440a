// Stand-in for PubMatic OpenWrap SDK class POBFullScreenActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.pubmatic.sdk.webrendering.ui;

import android.app.Activity;

public class POBFullScreenActivity extends Activity {
}
