// Stand-in for BidMachine SDK class FullScreenActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package io.bidmachine.rendering.ad.fullscreen;

import android.app.Activity;

public class FullScreenActivity extends Activity {
}
