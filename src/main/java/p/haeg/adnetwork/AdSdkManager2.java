/*
 * Loads per-network support and adapter settings from the SDK configuration held by AppConfig,
 * then builds and caches adapter objects and mediation config holders per SDK and per ad format on
 * demand. The constructor (when loadInitConfig is true) and reload run the same ordered sequence:
 * debug flag, native support JSON, ad support JSON, adapter details, the native flag derived from
 * the native support JSON, the push of both JSONs into AdapterRegistry, the size tracker, and
 * finally the splash config. getAdapterObject and getFormatAdapter look in two nested caches and
 * fall through to createAdapter or createFormatAdapter, which build the object and store it.
 * isAdapterSupported checks the ad support JSON, the native support JSON and the registry's
 * adapter status, and sends an analytics event when the status is not COMPLETE. One shared
 * instance is created lazily through getInstance under lock, which reload also holds.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import com.mibefen.sdk.adapter.AdapterMismatchListener;
import com.mibefen.sdk.configuration.model.AdapterStatus;
import com.mibefen.sdk.configuration.model.adapter.RefAdapterConfigDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSdkManager2 {

    /**
     * Set once by getInstance; the loadInitConfig value of the call that creates it decides
     * whether this instance starts with loaded configuration.
     */
    public static AdSdkManager2 instance = null;
    /**
     * Guards creation of the shared instance in getInstance and the whole reload sequence; the
     * cache lookups in getAdapterObject and getFormatAdapter do not take it.
     */
    public static final Object lock = new Object();

    /**
     * Adapter objects keyed by SDK, then by format, filled only by createAdapter and emptied by
     * reload. An inner entry may hold null, and a present null is returned as the cached result.
     */
    public final Map<AdSdk, Map<AdFormat, Object>> adapterInstances = new HashMap<>();
    /**
     * Mediation config holders keyed by SDK, then by format, filled only by createFormatAdapter
     * and emptied by reload.
     */
    public final Map<AdSdk, Map<AdFormat, MediationConfigHolder>> formatAdapters = new HashMap<>();
    /**
     * One details entry per format from the "adapters" array; a later array entry with the same
     * format replaces an earlier one. reload does not clear it, so a format missing from a newer
     * array keeps its older entry.
     */
    public final Map<AdFormat, RefAdapterConfigDetails> adapterDetails = new HashMap<>();

    /**
     * Maps lower-case SDK names to enabled flags; replaced by an empty object when reading fails,
     * which makes isAdSdkEnabled false for every SDK.
     */
    public JSONObject adSupportConfig;

    /**
     * Keyed by lower-case SDK name, with values that isAdapterSupported reads as arrays; replaced
     * by an empty object when reading fails.
     */
    public JSONObject nativeSupportConfig;

    /**
     * Stays null until loadSplashConfig runs, so getPattern throws NullPointerException on an
     * instance built with loadInitConfig false until reload has run.
     */
    public SplashConfig splashConfig;

    /**
     * Changes only when the config holds the nested object checked in loadDebugFlag; otherwise it
     * keeps its previous value, false at first.
     */
    public boolean debugMode;
    /**
     * Starts true; updateNativeSupport sets it from the support JSON before applyConfig reads it.
     */
    public boolean nativeAdsUnsupported = true;

    /**
     * Created once by initTracker and refilled with default sizes on each load.
     */
    public AdSizeConfig eventTracker;

    /**
     * With loadInitConfig false nothing is read: the maps stay empty and the config fields stay
     * null until reload runs.
     */
    public AdSdkManager2(boolean loadInitConfig) {
        if (loadInitConfig) {
            loadDebugFlag();
            loadNativeSupport();
            loadAdSupport();
            loadAdapters();
            // Must follow loadNativeSupport because it reads nativeSupportConfig, and must precede
            // applyConfig, which receives its result.
            updateNativeSupport();
            // No callback here, so applyConfig only updates the registry and posts nothing.
            applyConfig(nativeAdsUnsupported, null);
            initTracker();
            loadSplashConfig();
        }
    }

    public static AdSdkManager2 getInstance(boolean loadInitConfig) {
        // Checked once without the lock and again inside it, so only the first thread to take the
        // lock constructs the instance; later loadInitConfig values are ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdSdkManager2(loadInitConfig);
                }
            }
        }
        return instance;
    }

    /**
     * Loads configuration only if this call is the one that creates the instance; an instance
     * created earlier with false is returned unchanged.
     */
    public static AdSdkManager2 getDefaultInstance() {
        return getInstance(true);
    }

    public String getAdapterVersion(AdSdk adSdk) {
        return AdapterRegistry.INSTANCE.getAdapterVersion(adSdk);
    }

    /**
     * Returns the cached object for this SDK and format, or builds one with createAdapter, which
     * stores it. When createAdapter returns null for an unhandled pair nothing is stored, so each
     * later call tries to build again.
     */
    public Object getAdapterObject(AdSdk adSdk, AdFormat adFormat) {

        // Records the SDK key with a null inner map; the check below treats a null map the same as
        // a missing one, so creation still happens.
        if (adapterInstances.get(adSdk) == null) {
            adapterInstances.put(adSdk, null);
        }

        // containsKey rather than a null check means a stored null value is returned as is,
        // without building again.
        if (adapterInstances.get(adSdk) == null || !adapterInstances.get(adSdk).containsKey(adFormat)) {
            Object adapterObject = createAdapter(adSdk, adFormat);
            return adapterObject;
        } else {
            return adapterInstances.get(adSdk).get(adFormat);
        }
    }

    /**
     * Requires splashConfig to be loaded, which loadSplashConfig does during construction with
     * loadInitConfig true and during reload.
     */
    public Pattern getPattern() {
        return splashConfig.getPattern();
    }

    /**
     * Reuses the existing tracker, so holders of the object from getEventTracker see the refreshed
     * sizes after a reload.
     */
    public final void initTracker() {
        if (eventTracker == null) {
            eventTracker = new AdSizeConfig();
        }
        eventTracker.loadDefaultSizes();
    }

    /**
     * Any exception, including a missing key, leaves an empty object; applyConfig then skips the
     * registry update.
     */
    public final void loadAdSupport() {
        try {
            adSupportConfig = AppConfig.INSTANCE.getSdkConfigHolder().getJsonObject("ad_supported");
        } catch (Exception e) {
            adSupportConfig = new JSONObject();
            MibeFenLog.ignore(e);
        }
    }

    /**
     * Only JSONException is caught; an exception part way through keeps the entries already put.
     * Entries are added to, never removed, so a reload merges by format.
     */
    public final void loadAdapters() {
        try {
            JSONArray adapterArray = AppConfig.INSTANCE.getSdkConfigHolder().getJsonArray("adapters");
            for (int i = 0; i < adapterArray.length(); i++) {
                JSONObject adapterObject = adapterArray.getJSONObject(i);
                if (adapterObject != null) {
                    RefAdapterConfigDetails refAdapterConfigDetails = new RefAdapterConfigDetails(adapterObject);
                    adapterDetails.put(refAdapterConfigDetails.getAdFormat(), refAdapterConfigDetails);
                }
            }
        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }
    }

    /**
     * Any exception from the lookup chain, such as a missing outer object, is swallowed and
     * debugMode keeps its previous value.
     */
    public final void loadDebugFlag() {
        try {
            JsonConfigReader initialConfig = AppConfig.INSTANCE.getSdkConfigHolder();
            if (initialConfig != null) {
                JSONObject excObject = initialConfig.getJsonObject("f").optJSONObject("exc");
                if (excObject != null) {
                    // optBoolean yields false when the key is missing or not a boolean.
                    debugMode = excObject.optBoolean("e");
                }
            }
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
    }

    /**
     * Any exception leaves an empty object, which later makes updateNativeSupport set
     * nativeAdsUnsupported to true.
     */
    public final void loadNativeSupport() {
        try {
            nativeSupportConfig = AppConfig.INSTANCE.getSdkConfigHolder().getJsonObject("native_ad_support");
        } catch (Exception e) {
            nativeSupportConfig = new JSONObject();
            MibeFenLog.ignore(e);
        }
    }

    /**
     * Reuses the existing SplashConfig and loads it from the "spl" array of the current config.
     */
    public final void loadSplashConfig() {
        if (splashConfig == null) {
            splashConfig = new SplashConfig();
        }
        splashConfig.load(AppConfig.INSTANCE.getSdkConfigHolder().getJsonArray("spl"));
    }

    public boolean hasAdapters() {
        // True once at least one adapter details entry has been read; stays true across reloads
        // because adapterDetails is never cleared.
        return adapterDetails.size() > 0;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Converts the configured hours to milliseconds, e.g. 6 gives 6 * 60 * 60 * 1000 = 21,600,000.
     */
    public long getStatsIntervalMs() {
        return AppConfig.INSTANCE.getSdkConfigHolder().getLong("stats_interval_hours") * 60 * 60 * 1000L;
    }

    /**
     * True when the native support JSON is null or has no keys, e.g. "{}" gives true and an object
     * with one key gives false.
     */
    public final void updateNativeSupport() {
        nativeAdsUnsupported = nativeSupportConfig == null || nativeSupportConfig.length() < 1;
    }

    /**
     * Builds the holder for a format from this SDK's mediation config and stores it, replacing any
     * earlier entry. REWARDED and REWARDED_INTERSTITIAL share one holder class; any other format
     * leaves null, and that null is still stored.
     */
    public final MediationConfigHolder createFormatAdapter(AdSdk adSdk, AdFormat adFormat) {
        MediationConfigHolder formatAdapter = null;

        switch (adFormat) {
            case INTERSTITIAL:
                formatAdapter = new InterstitialConfig(getAdapterConfig(adSdk));
                break;
            case REWARDED:
            case REWARDED_INTERSTITIAL:
                formatAdapter = new RewardedAdNetworkConfig(getAdapterConfig(adSdk));
                break;
            case BANNER:
                formatAdapter = new BannerAdData(getAdapterConfig(adSdk));
                break;
            case NATIVE:
                formatAdapter = new NativeConfig(getAdapterConfig(adSdk));
                break;
        }

        if (formatAdapters.get(adSdk) == null) {
            formatAdapters.put(adSdk, new HashMap<>());
        }
        formatAdapters.get(adSdk).put(adFormat, formatAdapter);

        return formatAdapter;
    }

    /**
     * A missing key counts as disabled, and so does a null adSupportConfig.
     */
    public boolean isAdSdkEnabled(AdSdk adSdk) {
        if (adSupportConfig == null) {
            return false;
        }
        return adSupportConfig.optBoolean(adSdk.getLowerCaseName(), false);
    }

    /**
     * An SDK passes only when it is enabled in the ad support JSON, has an array under its
     * lower-case name in the native support JSON, and its registry status is COMPLETE; only the
     * last failure is reported to analytics.
     */
    public boolean isAdapterSupported(AdSdk adSdk, AdFormat adFormat) {
        //check in integrated ad networks json
        if (!isAdSdkEnabled(adSdk)) {
            // The debug check uses the other manager's flag, not this instance's debugMode.
            if (AdSdkManager.INSTANCE.isDebugMode()) {
                MibeFenLog.error("Ad Network[" + adSdk.getDisplayName() + "+ Ad Format[" + adFormat + "] is disabled!");
            }
            return false;
        }

        //check in support JSON
        JSONArray ready = nativeSupportConfig.optJSONArray(adSdk.getLowerCaseName());
        // A missing or non-array entry rejects the SDK without logging or reporting.
        if (ready == null) {
            return false;
        }

        String adapterVersion = getAdapterVersion(adSdk);

        // Any status other than COMPLETE counts as unsupported.
        boolean isAdapterSupported = AdapterRegistry.INSTANCE.getAdapterStatus(adSdk) == AdapterStatus.COMPLETE;


        // The report includes the adapter version, init state and whether the default instance has
        // adapter details; calling getDefaultInstance returns the shared instance, creating it if
        // none exists yet.
        if (!isAdapterSupported) {
            AdapterLogger.reportVersionMismatch(adSdk, adFormat);
            AdContextHolder adParams = new AdContextHolder("", adSdk);
            adParams.adFormat(adFormat);
            AnalyticsReporter.logEventWithParams(
                    ErrorReason.AD_NETWORK_NOT_SUPPORTED,
                    "Do not support Ad Network: " + adSdk.getDisplayName()
                            + "\nWith Version: " + adapterVersion
                            + "\nOn AH Version: 2.34.0"
                            + "\nAd Format: " + adFormat
                            + "\nIs Fresh Install: " + AdSdkManager.INSTANCE.isGeBlacklistAbsent()
                            + "\nIs Initialization Done: " + AdSdkManager.INSTANCE.getInitState()
                            + "\nAdapter Loaded? " + getDefaultInstance().hasAdapters()
                    ,
                    adParams
            );
            if (AdSdkManager.INSTANCE.isDebugMode()) {
                MibeFenLog.error("Version of Ad Network[" + adSdk.getDisplayName() + "] with Ad Format[" + adFormat + "] is not supported!");
            }
        }
        return isAdapterSupported;
    }

    /**
     * Same lookup rules as getAdapterObject, but for mediation config holders. A stored null from
     * createFormatAdapter is returned without building again, while a missing SDK map or format
     * key leads to creation.
     */
    public MediationConfigHolder getFormatAdapter(AdSdk adSdk, AdFormat adFormat) {

        if (formatAdapters.get(adSdk) == null) {
            formatAdapters.put(adSdk, null);
        }

        MediationConfigHolder adapter = null;
        if (formatAdapters.get(adSdk) == null || !formatAdapters.get(adSdk).containsKey(adFormat)) {
            adapter = createFormatAdapter(adSdk, adFormat);
        } else {
            adapter = formatAdapters.get(adSdk).get(adFormat);
        }
        return adapter;
    }

    /**
     * Runs the same load order as the constructor under lock. Both caches are cleared first, so
     * later lookups build objects from the new configuration.
     */
    public void reload(Runnable onReady) {
        synchronized (lock) {
            adapterInstances.clear();
            formatAdapters.clear();
            loadDebugFlag();
            loadNativeSupport();
            loadAdSupport();
            loadAdapters();
            // The native flag passed here is computed from the support JSON just loaded.
            updateNativeSupport();
            // The callback is handed to the executor here, after the registry update but before
            // initTracker and loadSplashConfig have run in this call.
            applyConfig(nativeAdsUnsupported, onReady);
            initTracker();
            loadSplashConfig();
        }
    }

    /**
     * Reads the mediation section for the SDK, which differs from the per-SDK config that
     * getSdkConfig returns to createAdapter.
     */
    public final JSONObject getAdapterConfig(AdSdk adSdk) {
        return AppConfig.INSTANCE.getSdkConfig().getMediationConfig(adSdk);
    }

    public int getStatsMax() {
        // Passes 5 as the fallback value for the key.
        return AppConfig.INSTANCE.getSdkConfigHolder().getInt("dp_max_stats", 5);
    }

    /**
     * The registry gets both JSONs only when the ad support object is non-empty; the callback,
     * when given, is posted either way.
     */
    public final void applyConfig(boolean nativeAdsUnsupported, Runnable onReady) {
        if (adSupportConfig != null && adSupportConfig.length() > 0) {
            AdapterRegistry.INSTANCE.updateConfigs(nativeSupportConfig, adSupportConfig, nativeAdsUnsupported);
        }
        if (onReady != null) {
            TaskExecutor.getInstance().post(new RunnableTask(onReady::run));
        }
    }

    public void setMismatchListener(AdapterMismatchListener listener) {
        AdapterRegistry.INSTANCE.setMismatchListener(listener);
    }

    /**
     * Maps an adapter class name to its SDK using the details entry for the format. An empty or
     * null name, or a format with no details entry, gives NONE.
     */
    public AdSdk resolveSdk(AdSdk primary, String className, AdFormat format) {
        if (TextUtils.isEmpty(className)) {
            return AdSdk.NONE;
        }
        if (adapterDetails.containsKey(format)) {
            AdSdk sdk = adapterDetails.get(format).getAdSdkByAdapterName(className);
            // The two SDK constants tested here are treated as interchangeable: if the primary is
            // either one and the class name maps to the other, the primary is returned, e.g.
            // primary GAM with a class name mapping to ADMOB yields GAM.
            if ((primary == AdSdk.ADMOB && sdk == AdSdk.GAM) || (primary == AdSdk.GAM && sdk == AdSdk.ADMOB)) {
                return primary;
            }
            return sdk;
        }
        return AdSdk.NONE;
    }

    public AdSizeConfig getEventTracker() {
        return eventTracker;
    }

    /**
     * Converts the configured days to milliseconds, e.g. 7 gives 7 * 24 * 60 * 60 * 1000 =
     * 604,800,000.
     */
    public long getCacheDurationMs() {
        return AppConfig.INSTANCE.getSdkConfigHolder().getLong("cache_duration_days") * 24 * 60 * 60 * 1000L;
    }

    /**
     * Picks the adapter class by SDK and then by format, passing the SDK's config from
     * getSdkConfig. Unhandled SDKs and formats return null before the cache step, so nothing is
     * stored for them; each handled case stores its result under the SDK and format that were
     * passed in.
     */
    public final Object createAdapter(AdSdk adSdk, AdFormat adFormat) {
        Object adapterObject = null;
        switch (adSdk) {
            case ADCOLONY:
                switch (adFormat) {
                    case BANNER:
                        adapterObject = new BannerConfig2(getSdkConfig(AdSdk.ADCOLONY));
                        break;
                    case INTERSTITIAL:
                        adapterObject = new InterstitialJsonData(getSdkConfig(AdSdk.ADCOLONY));
                        break;
                    case REWARDED:
                        adapterObject = new AdColonyRewardedAdapter(getSdkConfig(AdSdk.ADCOLONY));
                        break;
                    default:
                        return null;
                }
                break;
            // Both constants of this case read the config of the second one, while the result is
            // stored under whichever SDK was passed in.
            case MAX:
            case APPLOVIN:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialAdapterConfig(getSdkConfig(AdSdk.APPLOVIN));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedConfigHolder(getSdkConfig(AdSdk.APPLOVIN));
                        break;
                    case BANNER:
                        adapterObject = new BannerConfig5(getSdkConfig(AdSdk.APPLOVIN));
                        break;
                    case NATIVE:
                        adapterObject = new NativeAdProtocol(getSdkConfig(AdSdk.APPLOVIN));
                        break;
                    default:
                        return null;
                }
                break;
            case ADMOB:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new AdMobInterstitialConfig(getSdkConfig(AdSdk.ADMOB));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedAdConfig(getSdkConfig(AdSdk.ADMOB));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adapterObject = new AdMobRewardedInterstitialConfig(getSdkConfig(AdSdk.ADMOB));
                        break;
                    case BANNER:
                        adapterObject = new AdMobBannerConfig(getSdkConfig(AdSdk.ADMOB));
                        break;
                    case NATIVE:
                        adapterObject = new NativeAdConfig3(getSdkConfig(AdSdk.ADMOB));
                        break;
                    default:
                        return null;
                }
                break;
            case IRONSOURCE:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialConfig2(getSdkConfig(AdSdk.IRONSOURCE));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedAdConfig2(getSdkConfig(AdSdk.IRONSOURCE));
                        break;
                    case BANNER:
                        adapterObject = new BannerAdNetworkDetails(getSdkConfig(AdSdk.IRONSOURCE));
                        break;
                    default:
                        return null;
                }
                break;
            case FYBER:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialJsonWrapper(getSdkConfig(AdSdk.FYBER));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedConfig(getSdkConfig(AdSdk.FYBER));
                        break;
                    case BANNER:
                        adapterObject = new BannerConfig4(getSdkConfig(AdSdk.FYBER));
                        break;
                    default:
                        return null;
                }
                break;
            case VUNGLE:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialJsonAd(getSdkConfig(AdSdk.VUNGLE));
                        break;
                    case BANNER:
                        adapterObject = new BannerConfig7(getSdkConfig(AdSdk.VUNGLE));
                        break;
                    case REWARDED:
                        adapterObject = new AdNetworkConfig4(getSdkConfig(AdSdk.VUNGLE));
                        break;
                    case NATIVE:
                        adapterObject = new VungleNativeAdapter(getSdkConfig(AdSdk.VUNGLE));
                        break;
                    default:
                        return null;
                }
                break;

            case CHARTBOOST:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialConfig7(getSdkConfig(AdSdk.CHARTBOOST));
                        break;
                    case REWARDED:
                        adapterObject = new ChartboostRewardedAdapter(getSdkConfig(AdSdk.CHARTBOOST));
                        break;
                    case BANNER:
                        adapterObject = new AdViewConfig(getSdkConfig(AdSdk.CHARTBOOST));
                        break;
                    default:
                        return null;
                }
                break;
            case FACEBOOK:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialConfig5(getSdkConfig(AdSdk.FACEBOOK));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedConfig5(getSdkConfig(AdSdk.FACEBOOK));
                        break;
                    case BANNER:
                        adapterObject = new FacebookBannerAdapter(getSdkConfig(AdSdk.FACEBOOK));
                        break;
                    case NATIVE:
                        adapterObject = new NativeConfigHolder(getSdkConfig(AdSdk.FACEBOOK));
                        break;
                    default:
                        return null;
                }
                break;
            case AMAZON:
                switch (adFormat) {
                    case BANNER:
                        adapterObject = new BannerAdConfig(getSdkConfig(AdSdk.AMAZON));
                        break;
                    default:
                        return null;
                }
                break;
            case MOLOCO:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialAdConfig(getSdkConfig(AdSdk.MOLOCO));
                        break;
                    case REWARDED:
                        adapterObject = new MolocoRewardedConfig(getSdkConfig(AdSdk.MOLOCO));
                        break;
                    case NATIVE:
                        adapterObject = new NativeAdResponse(getSdkConfig(AdSdk.MOLOCO));
                        break;
                    default:
                        return null;
                }
                break;
            case UNITY:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialLegacyConfig(getSdkConfig(AdSdk.UNITY));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedNetworkConfig(getSdkConfig(AdSdk.UNITY));
                        break;
                    case BANNER:
                        adapterObject = new BannerConfig(getSdkConfig(AdSdk.UNITY));
                        break;
                    default:
                        return null;
                }
                break;
            case GAM:
                switch (adFormat) {
                    case BANNER:
                        adapterObject = new GamBannerConfig(getSdkConfig(AdSdk.GAM));
                        break;
                    case INTERSTITIAL:
                        adapterObject = new GamConfig(getSdkConfig(AdSdk.GAM));
                        break;
                    case REWARDED:
                        adapterObject = new GamRewardedConfig(getSdkConfig(AdSdk.GAM));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adapterObject = new GamRewardedInterstitialConfig(getSdkConfig(AdSdk.GAM));
                        break;
                    case NATIVE:
                        adapterObject = new NativeAdConfig2(getSdkConfig(AdSdk.GAM));
                        break;
                    default:
                        return null;
                }
                break;
            case YANDEX:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialAdConfig2(getSdkConfig(AdSdk.YANDEX));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedConfig2(getSdkConfig(AdSdk.YANDEX));
                        break;
                    case BANNER:
                        adapterObject = new BannerAdConfig2(getSdkConfig(AdSdk.YANDEX));
                        break;
                    default:
                        return null;
                }
                break;
            case LEVELPLAY:
                // Accepts every format and passes its lower-case name, e.g. BANNER gives "banner".
                adapterObject = new AdNetworkConfig(getSdkConfig(AdSdk.LEVELPLAY), adFormat.name().toLowerCase());
                break;
            case OPEN_WRAP_DFP:
                switch (adFormat) {
                    case INTERSTITIAL:
                    case REWARDED:
                    case BANNER:
                        // Each of these three formats passes its own lower-case name, e.g.
                        // REWARDED gives "rewarded".
                        adapterObject = new AdMobConfig(getSdkConfig(AdSdk.OPEN_WRAP_DFP), adFormat.name().toLowerCase());
                        break;
                    default:
                        return null;
                }
                break;
            case NIMBUS:
                // Every format reaches this line and is given the literal "banner", whatever
                // adFormat is.
                adapterObject = new AdFormatConfig(getSdkConfig(AdSdk.NIMBUS), "banner");
                break;
            case INMOBI:
                switch (adFormat) {
                    case INTERSTITIAL:
                        // The same class serves both full-screen formats and is told the format by
                        // a literal string.
                        adapterObject = new AdMobConfig2(getSdkConfig(AdSdk.INMOBI), "interstitial");
                        break;
                    case REWARDED:
                        adapterObject = new AdMobConfig2(getSdkConfig(AdSdk.INMOBI), "rewarded");
                        break;
                    case BANNER:
                        adapterObject = new AdMobBannerAd(getSdkConfig(AdSdk.INMOBI));
                        break;
                    case NATIVE:
                        adapterObject = new AdMobNativeAd(getSdkConfig(AdSdk.INMOBI));
                        break;
                    default:
                        return null;
                }
                break;
            case PREBID:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialAdSettings(getSdkConfig(AdSdk.PREBID));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedConfig3(getSdkConfig(AdSdk.PREBID));
                        break;
                    case BANNER:
                        adapterObject = new BannerJsonAd(getSdkConfig(AdSdk.PREBID));
                        break;
                    case NATIVE:
                        adapterObject = new PrebidNativeAdapter(getSdkConfig(AdSdk.PREBID));
                        break;
                    default:
                        return null;
                }
                break;
            case BID_MACHINE:
                switch (adFormat) {
                    case INTERSTITIAL:
                        // The format string comes from the enum name here and from a literal in
                        // the next case; both produce the lower-case format name.
                        adapterObject = new AdNetworkConfigDetails(getSdkConfig(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
                        break;
                    case REWARDED:
                        adapterObject = new AdNetworkConfigDetails(getSdkConfig(AdSdk.BID_MACHINE), "rewarded");
                        break;
                    case BANNER:
                        adapterObject = new AdNetworkConfig5(getSdkConfig(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
                        break;
                    case NATIVE:
                        adapterObject = new NativeAdConfig(getSdkConfig(AdSdk.BID_MACHINE));
                        break;
                    default:
                        return null;
                }
                break;
            case MYTARGET:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialConfig3(getSdkConfig(AdSdk.MYTARGET));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedFormatConfig(getSdkConfig(AdSdk.MYTARGET));
                        break;
                    case BANNER:
                        adapterObject = new BannerAdData2(getSdkConfig(AdSdk.MYTARGET));
                        break;
                    case NATIVE:
                        adapterObject = new NativeAdData2(getSdkConfig(AdSdk.MYTARGET));
                        break;
                    default:
                        return null;
                }
                break;
            case PANGLE:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new PangleInterstitialAdapter(getSdkConfig(AdSdk.PANGLE));
                        break;
                    case REWARDED:
                        adapterObject = new PangleRewardedAdapter(getSdkConfig(AdSdk.PANGLE));
                        break;
                    case BANNER:
                        adapterObject = new BannerConfig6(getSdkConfig(AdSdk.PANGLE));
                        break;
                    case NATIVE:
                        adapterObject = new PangleNativeAdapter2(getSdkConfig(AdSdk.PANGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case MINTEGRAL:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialConfig4(getSdkConfig(AdSdk.MINTEGRAL));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedMaxConfig(getSdkConfig(AdSdk.MINTEGRAL));
                        break;
                    case BANNER:
                        adapterObject = new BannerWvConfig(getSdkConfig(AdSdk.MINTEGRAL));
                        break;
                    case NATIVE:
                        adapterObject = new MintegralNativeAdapter(getSdkConfig(AdSdk.MINTEGRAL));
                        break;
                    default:
                        return null;
                }
                break;
            case BIGO_ADS:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new BigoInterstitialAdapter2(getSdkConfig(AdSdk.BIGO_ADS));
                        break;
                    case REWARDED:
                        adapterObject = new BigoRewardedConfig(getSdkConfig(AdSdk.BIGO_ADS));
                        break;
                    case BANNER:
                        adapterObject = new BannerMediatorAdapter(getSdkConfig(AdSdk.BIGO_ADS));
                        break;
                    case NATIVE:
                        adapterObject = new NativeLandingPagesConfig(getSdkConfig(AdSdk.BIGO_ADS));
                        break;
                    default:
                        return null;
                }
                break;
            case MESON:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapterObject = new InterstitialConfig6(getSdkConfig(AdSdk.MESON));
                        break;
                    case REWARDED:
                        adapterObject = new RewardedConfig4(getSdkConfig(AdSdk.MESON));
                        break;
                    case BANNER:
                        adapterObject = new BannerConfig3(getSdkConfig(AdSdk.MESON));
                        break;
                    // This format falls through to the cache step with adapterObject still null,
                    // so a null is stored and returned by later getAdapterObject calls.
                    case NATIVE:
                        break;
                    default:
                        return null;
                }
                break;
            default:
                return null;
        }
        // Creates the inner map on first use for this SDK, because getAdapterObject may have
        // stored a null map.
        if (adapterInstances.get(adSdk) == null) {
            adapterInstances.put(adSdk, new HashMap<>());
        }
        adapterInstances.get(adSdk).put(adFormat,adapterObject);
        return adapterObject;
    }

    /**
     * Reads the per-SDK section of the SDK config; createAdapter passes the result to every
     * adapter constructor.
     */
    public final JSONObject getSdkConfig(AdSdk adSdk) {
        return AppConfig.INSTANCE.getSdkConfig().getAdSdkConfig(adSdk);
    }
}
