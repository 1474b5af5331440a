// Stand-in for Moloco SDK class VastActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast;

import android.app.Activity;

public class VastActivity extends Activity {
}
