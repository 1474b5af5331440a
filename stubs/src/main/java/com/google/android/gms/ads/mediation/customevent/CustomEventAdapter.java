// Stand-in for Google Mobile Ads SDK class CustomEventAdapter: the mediation adapter that runs a custom event.
package com.google.android.gms.ads.mediation.customevent;

public final class CustomEventAdapter {
    /** The custom event (the other network's ad) that this adapter runs. */
    private Object customEvent;

    public CustomEventAdapter(Object customEvent) { this.customEvent = customEvent; }
}
