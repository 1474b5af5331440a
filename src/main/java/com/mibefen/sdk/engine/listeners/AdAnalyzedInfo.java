/*
 * Only the analysis result is fixed at construction. The view, format, unit id and network are set
 * afterwards through setters and stay null until then.
 */
package com.mibefen.sdk.engine.listeners;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.diagnostic.AHAdAnalyzedResult;

/** What an AHAnalyze listener hears of an analyzed ad: the result, the ad and where it came from. */
public class AdAnalyzedInfo {
    private final AHAdAnalyzedResult result;
    /**
     * Kept as Object, so it can hold whatever view or ad object the network uses; nothing here
     * checks its type.
     */
    private Object view;
    private AdFormat adFormat;
    private String unitId;
    private AdSdk adNetwork;

    public AdAnalyzedInfo(AHAdAnalyzedResult result) {
        this.result = result;
    }

    public AHAdAnalyzedResult getResult() { return result; }
    public Object getView() { return view; }
    public void setView(Object view) { this.view = view; }
    public AdFormat getAdFormat() { return adFormat; }
    public void setAdFormat(AdFormat adFormat) { this.adFormat = adFormat; }
    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public AdSdk getAdNetwork() { return adNetwork; }
    public void setAdNetwork(AdSdk adNetwork) { this.adNetwork = adNetwork; }
}
