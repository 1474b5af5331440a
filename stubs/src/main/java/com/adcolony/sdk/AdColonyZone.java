// Stand-in for AdColony SDK class AdColonyZone: a zone that had no ad to fill a request.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneID;

    public AdColonyZone(String zoneID) { this.zoneID = zoneID; }

    public String getZoneID() { return zoneID; }
}
