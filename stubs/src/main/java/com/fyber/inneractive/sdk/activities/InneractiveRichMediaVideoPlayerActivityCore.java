// Stand-in for DT Exchange (Inneractive) SDK class InneractiveRichMediaVideoPlayerActivityCore: an activity the SDK shows its ads in (the engine watches for it by name).
package com.fyber.inneractive.sdk.activities;

import android.app.Activity;

public class InneractiveRichMediaVideoPlayerActivityCore extends Activity {
}
