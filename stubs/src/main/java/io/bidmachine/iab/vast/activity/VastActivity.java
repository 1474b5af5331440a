// Stand-in for BidMachine SDK class VastActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package io.bidmachine.iab.vast.activity;

import android.app.Activity;

public class VastActivity extends Activity {
}
