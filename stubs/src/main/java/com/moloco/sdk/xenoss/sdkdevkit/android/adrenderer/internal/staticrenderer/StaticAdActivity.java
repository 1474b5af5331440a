// Stand-in for Moloco SDK class StaticAdActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer;

import android.app.Activity;

public class StaticAdActivity extends Activity {
}
