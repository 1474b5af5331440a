// Stand-in for AdColony SDK class AdColonyAdView: a banner view of a zone, with its markup.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final String zoneId;
    private final String markup;

    public AdColonyAdView(Context context, String zoneId, String markup) {
        super(context);
        this.zoneId = zoneId;
        this.markup = markup;
    }

    public String getZoneId() { return zoneId; }

    public String getMarkup() { return markup; }

    public boolean destroy() { return true; }
}
