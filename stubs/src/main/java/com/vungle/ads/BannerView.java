// Stand-in for Vungle SDK class BannerView: the view that shows a banner ad.
package com.vungle.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
    public BannerView(Context context) { super(context); }
}
