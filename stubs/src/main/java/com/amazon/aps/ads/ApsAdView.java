// Stand-in for Amazon Publisher Services SDK class ApsAdView: the view that renders a won bid's banner.
package com.amazon.aps.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class ApsAdView extends FrameLayout {
    private final ApsAd apsAd;

    public ApsAdView(Context context, ApsAd apsAd) {
        super(context);
        this.apsAd = apsAd;
    }

    public String getBidId() { return apsAd != null ? apsAd.getBidId() : null; }
}
