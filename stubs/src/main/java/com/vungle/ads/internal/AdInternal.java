// Stand-in for Vungle SDK internal class AdInternal: holds a loaded ad's payload (advertisement).
package com.vungle.ads.internal;

import com.vungle.ads.internal.model.AdPayload;

public class AdInternal {
    private AdPayload advertisement;

    public AdPayload getAdvertisement() { return advertisement; }

    public void setAdvertisement(AdPayload advertisement) { this.advertisement = advertisement; }
}
