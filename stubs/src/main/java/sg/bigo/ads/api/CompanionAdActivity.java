// Stand-in for Bigo Ads SDK class CompanionAdActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package sg.bigo.ads.api;

import android.app.Activity;

public class CompanionAdActivity extends Activity {
}
