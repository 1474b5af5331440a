/*
 * Declares the lifecycle contract an ad wrapper exposes: load, show, pause, stop and destroy;
 * callbacks for load, click and close; and getters for its result, SDK, session and verification
 * status.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;

public interface AdController {

    void onAdClosed();

    void onAdLoaded(Object ad);

    void setAdObject(Object adObject);

    void onAdClicked();

    void onStop();

    void show();

    void pause();

    void destroy();

    void load();

    AdResult getAdResult();

    AdSdk getAdSdk();

    AdNetworkParams getAdSession();

    VerificationStatus getVerificationStatus();

}
