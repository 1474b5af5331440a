// Stand-in for PubMatic OpenWrap SDK interface POBAdEventListener: the SDK's inner listener of a rendered ad's events.
package com.pubmatic.sdk.openwrap.core;

public interface POBAdEventListener {
    void onAdClosed();
}
