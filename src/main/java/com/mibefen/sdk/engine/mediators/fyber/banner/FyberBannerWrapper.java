/*
 * As a FrameLayout it goes into a layout like any other view, and it adds no behaviour of its own.
 */
package com.mibefen.sdk.engine.mediators.fyber.banner;

import android.content.Context;
import android.widget.FrameLayout;

/** The container View that an app shows a Fyber banner in, so the engine can find the banner's views. */
public class FyberBannerWrapper extends FrameLayout {

    public FyberBannerWrapper(Context context) {
        super(context);
    }
}
