/*
 * The reasons and the user-defined app and domain come only through the five-argument constructor
 * and have no setters. The view, format, unit id, network, creative id and new-ad flag are set
 * afterwards and are null or false until then. Instances reach apps through the AHListener,
 * AHIncident and AHAnalyzeListener callbacks.
 */
package com.mibefen.sdk.engine.listeners;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/** What a listener hears of an ad incident: the ad, where it came from and why it was blocked or reported. */
public class AdIncidentInfo {
    /**
     * Both reason arrays default to empty rather than null with the no-argument constructor. The
     * other constructor stores whatever arrays it is given, null included, without copying them.
     */
    private AdBlockReason[] blockReasons = new AdBlockReason[0];
    private AdBlockReason[] reportReasons = new AdBlockReason[0];
    /**
     * Stays false unless set through the constructor or setShouldLoadNewAd.
     */
    private boolean shouldLoadNewAd;
    private String userDefinedApp;
    private String userDefinedDomain;
    private Object view;
    private AdFormat adFormat;
    private String unitId;
    private AdSdk adNetwork;
    private String creativeId;

    public AdIncidentInfo() {
    }

    public AdIncidentInfo(AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, boolean shouldLoadNewAd,
                          String userDefinedApp, String userDefinedDomain) {
        this.blockReasons = blockReasons;
        this.reportReasons = reportReasons;
        this.shouldLoadNewAd = shouldLoadNewAd;
        this.userDefinedApp = userDefinedApp;
        this.userDefinedDomain = userDefinedDomain;
    }

    /**
     * Returns the stored array itself, so a change to its elements is seen by every holder of this
     * object.
     */
    public AdBlockReason[] getBlockReasons() { return blockReasons; }
    public AdBlockReason[] getReportReasons() { return reportReasons; }
    public boolean getShouldLoadNewAd() { return shouldLoadNewAd; }
    public void setShouldLoadNewAd(boolean shouldLoadNewAd) { this.shouldLoadNewAd = shouldLoadNewAd; }
    public String getUserDefinedApp() { return userDefinedApp; }
    public String getUserDefinedDomain() { return userDefinedDomain; }
    public Object getView() { return view; }
    public void setView(Object view) { this.view = view; }
    public AdFormat getAdFormat() { return adFormat; }
    public void setAdFormat(AdFormat adFormat) { this.adFormat = adFormat; }
    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public AdSdk getAdNetwork() { return adNetwork; }
    public void setAdNetwork(AdSdk adNetwork) { this.adNetwork = adNetwork; }
    public String getCreativeId() { return creativeId; }
    public void setCreativeId(String creativeId) { this.creativeId = creativeId; }
}
