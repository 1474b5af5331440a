// Stand-in for BidMachine (Explorestack IAB) SDK class VastActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.explorestack.iab.vast.activity;

import android.app.Activity;

public class VastActivity extends Activity {
}
