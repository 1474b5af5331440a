/*
 * Everything the engine is told about one ad is fixed at construction. This covers the ad object,
 * format and network, the unit ids and cids from both the mediation and the ad network, the ad
 * content and extra data. Only the bid response can be set later. Any of these may be null, since
 * the constructor checks nothing.
 */
package com.mibefen.sdk.engine.mediators;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Map;

/** An ad that a mediation hands to the engine for analysis, with what it knows of it. */
public class AdAnalysisParameters {
    /**
     * Kept as Object, so any network's ad can be passed; nothing here checks its type.
     */
    private final Object adObject;
    private final AdFormat adFormat;
    private final AdSdk adNetworkSdk;
    private final String mediationUnitId;
    private final String adNetworkUnitId;
    private final String adContent;
    private final String mediationCid;
    private final String adNetworkCid;
    /**
     * Stored as given, not copied, so later changes the caller makes to the map show through
     * getExtraData.
     */
    private final Map<String, ?> extraData;
    /**
     * The constructor does not set it, so it stays null until setBidResponse is called.
     */
    private Object bidResponse;

    public AdAnalysisParameters(Object adObject, AdFormat adFormat, AdSdk adNetworkSdk, String mediationUnitId,
                                String adNetworkUnitId, String adContent, String mediationCid, String adNetworkCid,
                                Map<String, ?> extraData) {
        this.adObject = adObject;
        this.adFormat = adFormat;
        this.adNetworkSdk = adNetworkSdk;
        this.mediationUnitId = mediationUnitId;
        this.adNetworkUnitId = adNetworkUnitId;
        this.adContent = adContent;
        this.mediationCid = mediationCid;
        this.adNetworkCid = adNetworkCid;
        this.extraData = extraData;
    }

    public Object getAdObject() { return adObject; }
    public AdFormat getAdFormat() { return adFormat; }
    public AdSdk getAdNetworkSdk() { return adNetworkSdk; }
    public String getMediationUnitId() { return mediationUnitId; }
    public String getAdNetworkUnitId() { return adNetworkUnitId; }
    public String getAdContent() { return adContent; }
    public String getMediationCid() { return mediationCid; }
    public String getAdNetworkCid() { return adNetworkCid; }
    public Map<String, ?> getExtraData() { return extraData; }
    public Object getBidResponse() { return bidResponse; }
    public void setBidResponse(Object bidResponse) { this.bidResponse = bidResponse; }
}
