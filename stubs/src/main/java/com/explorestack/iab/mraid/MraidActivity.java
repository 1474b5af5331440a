// Stand-in for BidMachine (Explorestack IAB) SDK class MraidActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.explorestack.iab.mraid;

import android.app.Activity;

public class MraidActivity extends Activity {
}
