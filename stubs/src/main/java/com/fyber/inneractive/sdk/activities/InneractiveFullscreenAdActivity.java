// Stand-in for DT Exchange (Inneractive) SDK class InneractiveFullscreenAdActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.fyber.inneractive.sdk.activities;

import android.app.Activity;

public class InneractiveFullscreenAdActivity extends Activity {
}
