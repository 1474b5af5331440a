// Stand-in for DT Exchange (Inneractive) SDK class InneractiveAdSpot: a spot of an ad unit; once loaded it holds the
// served content (markup), its impression data and its full-screen controller.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import com.fyber.inneractive.sdk.ui.IAmraidWebViewController;

public class InneractiveAdSpot {
    /** The served content of a spot. */
    public static final class AdContent {
        private final String adUnitId;
        private final String markup;

        AdContent(String adUnitId, String markup) {
            this.adUnitId = adUnitId;
            this.markup = markup;
        }
    }

    private final String adUnitId;
    private final InneractiveFullscreenUnitController unitController;
    private AdContent adContent;
    private IAmraidWebViewController webViewController;
    private ImpressionData impressionData;

    InneractiveAdSpot(String adUnitId) {
        this.adUnitId = adUnitId;
        this.unitController = new InneractiveFullscreenUnitController(adUnitId);
    }

    /** Loads the given creative at once. */
    public void requestAd(String creativeId, String markup) {
        adContent = new AdContent(adUnitId, markup);
        webViewController = new IAmraidWebViewController(markup);
        impressionData = new ImpressionData(creativeId);
        unitController.setAvailable(true);
    }

    /** Loads the given MRAID creative at once and renders it in the spot's web view. */
    public void requestAd(Context context, String creativeId, String markup) {
        requestAd(creativeId, markup);
        webViewController.render(context);
    }

    public IAmraidWebViewController getWebViewController() { return webViewController; }

    public AdContent getAdContent() { return adContent; }

    public boolean isReady() { return adContent != null; }

    public InneractiveFullscreenUnitController getSelectedUnitController() { return unitController; }
}
