/*
 * Chooses the IronSource interstitial data holder and adapter for one ad. When the params report
 * active, a JSON data holder bound to their extra data is used; otherwise an IronSource holder
 * built from the config registered with the SDK manager, bound to the ad reference. The holder is
 * attached to the params before the adapter is built.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceInterstitialFactory implements AdFactory2 {
    @Override
    public AdController create(AdNetworkParams delegate) {
        BaseAdInfo adData;
        InterstitialConfig2 interstitialConfig = (InterstitialConfig2) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
        Object refToFind;
        if (delegate.isActive()) {
            adData = new JsonAdData(AdFormat.INTERSTITIAL);
            refToFind = delegate.getExtraData();
        } else {
            IronSourceInterstitialData ironSourceInterstitialAdData = new IronSourceInterstitialData(interstitialConfig, delegate);
            refToFind = delegate.getAdRef();
            adData = ironSourceInterstitialAdData;
        }
        // Held weakly so the holder does not keep the ad or its extra data alive.
        adData.setAdView(new WeakReference(refToFind));
        delegate.setAd(adData);
        // The adapter follows the data type the holder reports, not the isActive branch itself.
        if (adData.getAdDataType() == AdDataType.JSON) {
            return new IronSourceInterstitialAdapter(delegate);
        }
        return new IronSourceInterstitialAdapter2(delegate);
    }
}
