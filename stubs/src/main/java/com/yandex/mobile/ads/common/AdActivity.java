// Stand-in for Yandex Mobile Ads SDK class AdActivity: an activity the SDK shows its ads in (the engine watches for it by name).
package com.yandex.mobile.ads.common;

import android.app.Activity;

public class AdActivity extends Activity {
}
