/*
 * Base for per-ad-unit mediation controllers, typed by the ad object they wrap. The constructor
 * copies the listener, unit id, format and bidding data from MediationParams, holds the ad object
 * weakly and marks the format as initialised. subscribeEvents lets the subclass prepare, adds the
 * blocked-ad handler and registers every handler on the instance bus. clearState destroys the
 * network handler, request and loader and swaps in a fresh bus on a new scope, and restart chains
 * clearState then subscribeEvents. requestAds builds adapters through the factory, and show tears
 * the controller down.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

public abstract class AdUnitController<T> implements AdAdapter {

    /**
     * Set by onAdBlocked and reset only by clearState; tryLoad checks adBlocked alone, so a
     * not-verified ad can still load.
     */
    public final AtomicBoolean adBlocked = new AtomicBoolean(false);
    public final AtomicBoolean adNotVerified = new AtomicBoolean(false);
    public final AdFormat adFormat;
    public final List<EventBusParams<?>> eventHandlers;
    /**
     * Weak so the controller does not keep the publisher's ad object alive; handleNoRequest may
     * therefore pass null once it is collected.
     */
    public WeakReference<T> adObjectRef;
    public String adUnitId;
    public AHListener ahListener;
    public AdController adNetworkHandler;
    public RewardInterceptor<?, ?> adLoader;
    public BaseAdapter currentRequest;
    public EventBus eventDispatcher;
    public AdIncidentHandler listenerHub;
    public CoroutineScope scope;
    public InAppBidding inAppBidding;


    public AdUnitController(MediationParams mediationParams) {

        this.scope = ScopeProvider.INSTANCE.getScopeAlt();
        listenerHub = new AdIncidentHandler();
        this.ahListener = mediationParams.getPublisherEvents();
        this.adUnitId = mediationParams.getMediationUnitId();
        this.adObjectRef = new WeakReference<>((T) mediationParams.getAdObject());
        this.adFormat = mediationParams.getAdFormat();
        this.eventHandlers = new ArrayList<>();

        this.eventDispatcher = new EventBus(scope);
        this.inAppBidding = mediationParams.getInAppBidding();

        if (adFormat != null) {
            DashboardData.INSTANCE.getInitializationStates().put(adFormat, IntegrationStatus.SUCCESS_INIT);
        }
    }

    /**
     * Runs the subclass's startAd and then stopAd, in that order; release calls this before asking
     * the network handler to load.
     */
    public void refresh() {
        startAd();
        stopAd();
    }

    /**
     * Returns Unit so the method reference fits the event handler in addAdBlockedHandler. A reason
     * set judged non-blocking marks the ad not verified; any other set marks it blocked.
     */
    public Unit onAdBlocked(AdBlockReason[] adBlockReason) {
        if (BlockReasonUtil.isNonBlocking(adBlockReason)) {
            adNotVerified.set(true);
        } else {
            adBlocked.set(true);
        }
        return Unit.INSTANCE;
    }

    @Override
    public AdResult getLoadResult() {
        if (adNetworkHandler != null) {
            return adNetworkHandler.getAdResult();
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public AdResult getDisplayResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    public void onReset() {
    }

    public void onDetach() {
    }

    public void onClose() {
    }
    public void onAttach() {}


    @Override
    public void notifyLoaded() {
        if (adNetworkHandler != null) {
            adNetworkHandler.pause();
        }
    }


    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void release() {
        refresh();
        if (adNetworkHandler != null) {
            adNetworkHandler.load();
        }
    }

    @Override
    public void dismiss() {
        if (adNetworkHandler != null) {
            adNetworkHandler.show();
        }
    }

    @Override
    public Object getAdObject() {
        return createAdObject();
    }

    /**
     * Nulls the field after releasing it, so a second call does nothing and requestAds can call it
     * on every pass.
     */
    public final void releaseCurrentRequest() {
        if (currentRequest != null) {
            currentRequest.release();
            currentRequest = null;
        }
    }

    public final void addAdBlockedHandler() {
        // Each call appends another handler; resetEventBus empties the list, which is why restart
        // clears state before subscribing again.
        eventHandlers.add(new EventBusParams<>((AdEventType2.ON_AD_BLOCKED), this::onAdBlocked));
    }


    @Override
    public String toString() {
        return "MH{" +
                "adFormat=" + adFormat +
                ", ANH=" + adNetworkHandler +
                '}';
    }

    public boolean isAdBlocked() {
        return adBlocked.get();
    }

    public boolean isAdNotVerified() {
        return adNotVerified.get();
    }

    public boolean isBlockedOrNotVerified() {
        return isAdBlocked() || isAdNotVerified();
    }


    @Override
    public void setAdView(Object adView) {
    }


    public boolean isLoaderDestroyed() {
        if (adLoader != null) {
            return adLoader.isDestroyed();
        }
        return false;
    }

    @Override
    public void show() {
        // clearState runs first and itself installs a new bus on a new scope; both are then reset
        // and cancelled here. Afterwards listenerHub, eventDispatcher and scope are null, and
        // createRequest and handleNoRequest read them.
        clearState();
        ahListener = null;
        if (adObjectRef != null) {
            adObjectRef.clear();
        }

        inAppBidding = null;
        listenerHub = null;

        if (eventDispatcher != null) {
            eventDispatcher.reset();
            eventDispatcher = null;
        }

        ScopeProvider.INSTANCE.cancelScope(this.scope);
        this.scope = null;
    }

    public abstract void prepareAd();

    public abstract void startAd();

    public abstract void stopAd();

    public abstract Object createAdObject();

    public AdInstanceInfo createAdInfo(T adObject, String creativeId, Object extra) {
        return new AdInstanceInfo(AdSdk.NONE, adObject, adFormat, adUnitId);
    }

    public void subscribeEvents() {
        // prepareAd runs before subscribeAll, so handlers the subclass adds to eventHandlers there
        // are registered with the blocked-ad handler.
        prepareAd();
        addAdBlockedHandler();
        if (this.eventDispatcher != null) {
            eventDispatcher.subscribeAll(this.eventHandlers);
        }

    }

    public void restart() {
        clearState();
        subscribeEvents();
    }

    /**
     * Flags are reset first, then the handler, request and loader are destroyed and dropped, and
     * the bus is rebuilt last.
     */
    public final void clearState() {
        adBlocked.set(false);
        adNotVerified.set(false);
        if (adNetworkHandler != null) {
            adNetworkHandler.destroy();
            adNetworkHandler = null;
        }
        if (listenerHub != null) {
            listenerHub.reset();
        }
        releaseCurrentRequest();
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
        resetEventBus();
    }

    public final void resetEventBus() {
        if (this.eventDispatcher != null) {
            // Handlers are unsubscribed before the list is cleared so the old bus drops exactly
            // these entries; the new bus starts with no subscribers until subscribeEvents runs.
            this.eventDispatcher.unsubscribeAll(this.eventHandlers);
            this.eventDispatcher.reset();
            this.eventHandlers.clear();
            this.scope = ScopeProvider.INSTANCE.getScopeAlt();
            this.eventDispatcher = new EventBus(scope);
        }
        EventBus appEventBus = AdSdkManager.instance.getScope();
        // The app-wide bus loses all foreground-activity subscribers on every reset, even when
        // this controller's own bus is already null.
        if (appEventBus != null) {
            appEventBus.clearEventSubscribers(AdEventType2.APP_ON_FOREGROUND_ACTIVITY_CHANGED);
            appEventBus.clearEventSubscribers(AdEventType2.APP_ON_FOREGROUND_ACTIVITY_STOPPED);
        }
    }

    public boolean tryLoad(Object adObject) {
        // Loads only when not blocked and the loader is not destroyed; startLoad itself only asks
        // an existing loader to destroy itself if it is done.
        if (!isAdBlocked() && !isLoaderDestroyed()) {
            startLoad(adObject);
            return true;
        }
        return false;
    }

    public final void startLoad(Object adObject) {
        if (adLoader != null) {
            adLoader.destroyIfDone();
        }
    }

    public boolean handleNoRequest(BaseAdapter request, AdFormat adFormat) {
        // A null request means no adapter exists for the network; the analysis is reported with
        // AdSdk.NONE and AD_NETWORK_NOT_SUPPORTED, and true tells the caller to stop.
        if (request == null) {
            listenerHub.notifyAdAnalyzed(
                    adObjectRef.get(),
                    adFormat,
                    AdSdk.NONE,
                    adUnitId,
                    DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                    ahListener
            );
            return true;
        }
        return false;
    }

    public void requestAds(Object adObject, AdInstanceInfo adInstanceInfo, String adUnitId) {
        // The config returned by one pass is handed to the next request through setRenderer; the
        // first pass gets null. Example: if the first adapter yields a config whose consumePending
        // is true and whose adapter name is X, pass two releases that adapter and builds one for
        // unit id X. After five passes the loop ends, and the last adapter stays in
        // currentRequest.
        ScarBiddingRedirectData config = null;
        // Retries with another adapter while the config asks for it
        for (int i = 1; i <= 5; i++) {
            releaseCurrentRequest();
            AdNetworkParams adHolder = createRequest(adObject, adInstanceInfo, adUnitId);
            adHolder.setRenderer(config);
            currentRequest = AdNetworkAdapterFactory.instance.createAdapter(adHolder);
            config = AdParamsKt.getAdParamsConfig(currentRequest);
            if (config == null) {
                return;
            }
            if (!config.consumePending()) {
                return;
            }
            // The vendor is reset to NONE before the next adapter is tried.
            adInstanceInfo.setSdkVendor(AdSdk.NONE);
            adUnitId = config.getAdapterName();
        }
    }

    public AdNetworkParams createRequest(Object adObject, AdInstanceInfo adInstanceInfo, String adUnitId) {
        // Every request shares this controller's listener hub, event bus, listener and bidding
        // data; only the unit id varies per call.
        AdNetworkParams adRequest = new AdNetworkParams(listenerHub, adInstanceInfo, adObject, eventDispatcher, ahListener, inAppBidding);
        adRequest.setAdUnitId(adUnitId);
        return adRequest;
    }

}
