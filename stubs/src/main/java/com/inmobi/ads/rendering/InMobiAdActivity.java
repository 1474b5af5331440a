// Stand-in for InMobi SDK class InMobiAdActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.inmobi.ads.rendering;

import android.app.Activity;

/**
 * Empty here; InMobi renders its full-screen ads in this activity.
 */
public class InMobiAdActivity extends Activity {
}
