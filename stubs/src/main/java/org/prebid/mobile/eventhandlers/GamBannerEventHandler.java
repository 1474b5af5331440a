// Stand-in for Prebid Mobile GAM plugin class GamBannerEventHandler: the GAM ad unit and the GAM banner view it embeds.
package org.prebid.mobile.eventhandlers;

import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;

public class GamBannerEventHandler implements BannerEventHandler {
    private final String gamAdUnitId;
    private Object embeddedBanner;

    /**
     * Prebid's takes a context, unit id and sizes.
     */
    public GamBannerEventHandler(String gamAdUnitId, Object embeddedBanner) {
        this.gamAdUnitId = gamAdUnitId;
        this.embeddedBanner = embeddedBanner;
    }
}
