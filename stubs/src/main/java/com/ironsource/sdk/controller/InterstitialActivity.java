// Stand-in for ironSource SDK class InterstitialActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.ironsource.sdk.controller;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
