/*
 * Binds an IronSource interstitial to AdBase and finds the WebView that shows it. The constructor
 * wires a FeatureFlowController for the interstitial format, loads the IronSource interstitial
 * config into ironSourceAd, then attaches the mediated ad. When the ad activity is displayed, a
 * WebView found directly in it is stored in the ad state; otherwise an asynchronous reflective
 * search, steered by the config, passes its find to attachView. After load, the incidents bridge
 * is told the ad is validated on display.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class IronSourceInterstitialAdapter2 extends AdBase {

    /**
     * Set by initAdInstance; showWebView reads its details, so it must be set before the activity
     * is displayed.
     */
    public InterstitialConfig2 ironSourceAd;

    public IronSourceInterstitialAdapter2(@NonNull AdNetworkParams params) {
        super(params, new FeatureFlowController(new FeaturesParams(
                params.getEventBus(), params.getScope(), AdSdk.IRONSOURCE, IronSourceActivityList.INSTANCE.getActivityNames(),
                AdFormat.INTERSTITIAL, params.getMediatorExtraData().getSdk(), params.getMediatorExtraData().getPlacementId(), new EmptyDataListener(), null)), false);
        // Runs before attachAdWithInfo so ironSourceAd is set by the time the ad is attached.
        initAdInstance();
        attachAdWithInfo(params.getAdRef(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void attachAd(@NonNull Object adObject, @NonNull AdInstanceInfo adInstanceInfo) {
        try {
            // A failure here is swallowed via MibeFenLog.ignore, so adHandler keeps its previous
            // value.
            adHandler = new IronSourceAdapter(adObject, getDisplayActivityClassNames(), adInstanceInfo,
                    (BaseAdInfo) getAdNetworkParams().getAd(), getEventDispatcher(), getAdNetworkParams().isActive());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    @Override
    public void onAdActivityDisplayed(Activity activity) {
        super.onAdActivityDisplayed(activity);
        try {
            // The reflective search is only the fallback for when no WebView is found directly in
            // the activity.
            WebView webView = WebUtils.findWebView(activity);
            if (webView != null) {
                attachView(webView);
            } else {
                showWebView(activity);
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    public final void showWebView(Activity activity) {
        ReflectionSearch.findInstanceAsync(
                AdObjectType.IRONSOURCE_INTERSTITIAL_WEBVIEW,
                WebView.class,
                activity,
                ironSourceAd.getDetails().getActualMd(adHandler.getMediatorSdk(), AdFormat.INTERSTITIAL),
                this::attachView
        );
    }

    @Override
    public void load() {
        // Loading only refetches ironSourceAd from AdSdkManager2.
        initAdInstance();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Always DO_NOT_WAIT for this adapter; onAdLoaded reports the ad as validated on display.
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        super.onAdLoaded(adObject);
        try {
            AdIncidentHandler incidentsHandler = getAdNetworkParams().getEventsBridge();
            // Without an incidents bridge nothing is reported; super.onAdLoaded has already run.
            if (incidentsHandler == null) {
                return;
            }
            incidentsHandler.notifyAdAnalyzed(
                    getAdNetworkParams().getMediatorExtraData().getAdObject(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.IRONSOURCE,
                    getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getPublisherEventsBridge()
            );
        }catch (Exception e){
            MibeFenLog.ignore(e);
        }
    }

    public final void initAdInstance() {
        this.ironSourceAd = (InterstitialConfig2) AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }

    public final void attachView(WebView instance) {
        adState.setWebView(instance);
    }
}
