// Stand-in for Mintegral SDK class MBRewardVideoActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.mbridge.msdk.newreward.player;

import android.app.Activity;

/**
 * Empty here; Mintegral plays its rewarded videos in this activity.
 */
public class MBRewardVideoActivity extends Activity {
}
