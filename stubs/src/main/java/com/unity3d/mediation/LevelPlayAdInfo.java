// Stand-in for Unity LevelPlay SDK class LevelPlayAdInfo: which network and instance served an ad;
// toString() gives "key: value, key: value".
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adId;
    private final String adUnitId;
    private final String adNetwork;
    private final String instanceName;
    private final String instanceId;

    public LevelPlayAdInfo(String adId, String adUnitId, String adNetwork, String instanceName, String instanceId) {
        this.adId = adId;
        this.adUnitId = adUnitId;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.instanceId = instanceId;
    }

    public String getAdId() { return adId; }

    public String getAdUnitId() { return adUnitId; }

    public String getAdNetwork() { return adNetwork; }

    public String getInstanceName() { return instanceName; }

    public String getInstanceId() { return instanceId; }

    @Override
    public String toString() {
        return "adId: " + adId + ", adUnitId: " + adUnitId + ", adNetwork: " + adNetwork
                + ", instanceName: " + instanceName + ", instanceId: " + instanceId;
    }
}
