// Stand-in for Meta Audience Network SDK class AudienceNetworkActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
