// Stand-in for AppLovin's AppLovinAdView (banner view of AppLovin's own network).
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

public class AppLovinAdView extends FrameLayout {
    public AppLovinAdView(Context context) {
        super(context);
    }
}
