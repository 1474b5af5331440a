// Stand-in for Moloco SDK class MraidActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid;

import android.app.Activity;

public class MraidActivity extends Activity {
}
