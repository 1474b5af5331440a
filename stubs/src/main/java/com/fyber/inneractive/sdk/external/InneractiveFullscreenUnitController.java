// Stand-in for DT Exchange (Inneractive) SDK class InneractiveFullscreenUnitController: shows a spot's full-screen ad.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenUnitController {
    private final String adUnitId;
    private boolean available;

    public InneractiveFullscreenUnitController(String adUnitId) { this.adUnitId = adUnitId; }

    public boolean isAvailable() { return available; }

    void setAvailable(boolean available) { this.available = available; }
}
