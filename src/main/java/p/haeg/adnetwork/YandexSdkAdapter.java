/*
 * Reports YANDEX as the ad SDK. The adapter counts as enabled only when the MobileAds class can be
 * found, and its version is read from that library.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.yandex.mobile.ads.common.MobileAds;

public class YandexSdkAdapter extends AdapterInfo {
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.YANDEX;
    }

    @Override
    public boolean isAdapterEnabled() {
        // Checked by class name, so the check itself does not need the class. getAdapterVersion
        // should run only after this returns true.
        return AdUtils.classExists("com.yandex.mobile.ads.common.MobileAds");
    }

    @Override
    public String getAdapterVersion() {
        return MobileAds.getLibraryVersion();
    }
}
