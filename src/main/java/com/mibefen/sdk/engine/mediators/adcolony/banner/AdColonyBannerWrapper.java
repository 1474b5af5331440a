/*
 * The container is fixed when the wrapper is built. The AdColony view is set later, so
 * getAdColonyAdView returns null until then.
 */
package com.mibefen.sdk.engine.mediators.adcolony.banner;

import android.view.ViewGroup;

import com.adcolony.sdk.AdColonyAdView;

/** An AdColony banner handed to the engine: the container the app shows it in, and the view AdColony filled it with. */
public class AdColonyBannerWrapper {
    private final ViewGroup container;
    private AdColonyAdView adColonyAdView;

    public AdColonyBannerWrapper(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public AdColonyAdView getAdColonyAdView() {
        return adColonyAdView;
    }

    /**
     * Calling this again replaces the view; the previous one is simply dropped.
     */
    public void setAdColonyAdView(AdColonyAdView adColonyAdView) {
        this.adColonyAdView = adColonyAdView;
    }
}
