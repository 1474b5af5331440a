// Stand-in for Bigo Ads SDK class AdActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package sg.bigo.ads.api;

import android.app.Activity;

public class AdActivity extends Activity {
}
