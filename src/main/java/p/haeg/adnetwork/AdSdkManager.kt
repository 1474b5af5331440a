/*
 * Holds the SDK's process-wide state and drives its start-up. initialize records session data,
 * installs a crash handler and asks AppConfig to load configs, and the outcome arrives at
 * initCallback. A success sets the state, loads publisher and debug settings, refreshes the limit
 * trackers, clears stored ad references and subscribes to foreground events; each later return to
 * the foreground marks configs for refresh. Every change of initState is mirrored to the
 * dashboard, and notVerifyReason turns it into a reason for unanalysed ads. Ads are tracked by the
 * mediation manager when mediation is integrated, otherwise by the local reference store.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.adapter.AdQualityAdapterManager
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.PublisherConfigStore
import com.mibefen.sdk.configuration.TimeLimitConfig
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.InitializationFailureReason
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdFeature
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmLimiter
import com.mibefen.sdk.engine.lifecycle.ForegroundActivityManager
import com.mibefen.sdk.engine.listeners.AHRewardedAdDisplayListener
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdSdkManager {

    @JvmField
    val instance: AdSdkManager = this

    /**
     * Local ad references; addAdUnitId and getAdResult use it only when mediation is not
     * integrated, while removeAd and removeBannerViews clear from it in either case.
     */
    val adReferenceStore = AdViewRegistry<AdAdapter>()

    var mediationManager = AdQualityAdapterManager()
    var sessionCount = 0

    /**
     * Handed to CrashHandler when the default uncaught-exception handler is installed; a thrown
     * error is wrapped in an Exception before reaching CrashReporter, and the SUCCESS path calls
     * onCrashDetected.
     */
    val uncaughtHandler = object : CrashHandler.CrashListener {
        override fun onCrashError(exception: Throwable) {
            CrashReporter.INSTANCE.handleException(Exception(exception))
        }

        override fun onCrashDetected() {
            CrashReporter.INSTANCE.reportCrashes(null)
        }
    }

    /**
     * Filled by registerCustomAdSdk; a second registration for the same AdSdk replaces the first.
     */
    var adNetworkProtocols: MutableMap<AdSdk, AdQualityAdNetworkProtocol> = HashMap()
        private set

    var isDebugMode = false
        private set


    /**
     * True in every state except InitializationSucceeded, including while initialization is still
     * running.
     */
    val isInitNotSucceeded: Boolean
        get() = initState != InitializationState.InitializationSucceeded

    /**
     * Null unless mediation is integrated, so callers get the mediation manager only when it
     * applies.
     */
    val integratedMediationManager : AdQualityAdapterManager?
        get() = if (mediationManager.isMediationIntegrated()) mediationManager else null
    /**
     * Set at initialize when local storage has no ge_bl_exist entry; launchBackgroundWork then
     * sends its request whatever the event flag says.
     */
    var isGeBlacklistAbsent = false
        private set

    // The dashboard's test modes, Block All (primary) and Report All (secondary); UrlBlockResolver
    // reads them only while the publisher config is in debug mode.
    var isPrimaryFlagSet = false
    var isSecondaryFlagSet = false

    var scope = EventBus(ScopeProvider.sharedScope)
        private set

    val timerTracker by lazy {
        TimeLimitProvider()
    }

    val clickThresholdManager by lazy {
        ClickThresholdFeature()
    }

    val highCpmLimiter by lazy {
        HighCpmLimiter()
    }

    val timeLimitConfigs by lazy {
        mapOf(
            AdFormat.INTERSTITIAL to TimeLimitConfig(AdFormat.INTERSTITIAL).appendConfig(20, emptyArray()),
            AdFormat.REWARDED to TimeLimitConfig(AdFormat.REWARDED).appendConfig(40, emptyArray())
        )
    }

    /**
     * Both formats start disabled until setFormatEnabled turns them on (the dashboard's time-limit
     * switches); formats missing from the map read as disabled.
     */
    val formatEnabledMap by lazy {
        mutableMapOf(
            AdFormat.INTERSTITIAL to false,
            AdFormat.REWARDED to false
        )
    }

    /**
     * Evaluated once, on first access: debug mode yields false, otherwise a random draw against
     * the stored exp_sample rate (0.0 when absent). Because it is lazy, a debug flag set after the
     * first read no longer changes it.
     */
    val isSampled by lazy {
        !isDebugMode && AdUtils.randomChance(LocalStorage.getInstance().getFloat("exp_sample", 0.0f))
    }

    var rewardedListener: AHRewardedAdDisplayListener? = null

    var publisherConfig : AHSdkConfiguration? = null
        private set
    var initListener: OnMibeFenInitializationCompleteListener? = null

    var initState: InitializationState = InitializationState.NotInitialized
        private set(value) {
            field = value
            // The dashboard shows the same state.
            DashboardData.config = when (value) {
                InitializationState.NotInitialized -> SdkInitState.NotInitialized
                InitializationState.Initializing -> SdkInitState.Initializing
                // Every failure reaches the dashboard as MISSING_CONFIG, whatever caused it.
                InitializationState.InitializationFailed -> SdkInitState.Failed(InitializationFailureReason.MISSING_CONFIG)
                InitializationState.InitializationSucceeded -> SdkInitState.Initialized
            }
        }

    /**
     * Receives the outcome of AppConfig.initConfigs; the session is marked started for any result,
     * including failures and statuses that are otherwise ignored.
     */
    private val initCallback = object : ResultListener {
        override fun onResult(result: RequestStatus) {
            if (result == null) return
            AppContext.markSessionStarted()
            when (result) {
                RequestStatus.SUCCESS  -> {
                    ForegroundActivityManager.startTracking()

                    // The state flips before the configs below load, so notVerifyReason already
                    // returns null while they run.
                    initState = InitializationState.InitializationSucceeded

                    updateConfig()
                    loadDebugFlag()
                    startLimitTrackers()
                    // With the publisher and remote configs in place, auto-play sound is muted where they ask for it.
                    SdkInitializer.initialize()

                    // initializeIfEligible runs only once the user agent has loaded, as its
                    // callback.
                    AppContext.loadUserAgent {
                        initializeIfEligible()
                    }

                    // References are cleared after the subsystems are rebuilt, so ads seen before
                    // this point are no longer tracked.
                    resetSubsystems()
                    releaseAdReferences()
                    uncaughtHandler.onCrashDetected()

                    AdRequestQueue.getInstance().flushPendingRequests()
                    AbNormalAdsSender.sendAbNormalAds(Dispatchers.IO)


                    AdUtils.runSafely {
                        // The listener fires at most once.
                        initListener?.onSuccess()
                        initListener = null
                    }

                    // From a full success on, each APP_ON_FOREGROUND event reruns the refresh in
                    // reloadInternalResourcesIfWasInBackground.
                    scope.subscribe(
                        AdEventType2.APP_ON_FOREGROUND,
                        AdSdkManager::reloadInternalResourcesIfWasInBackground
                    )
                }
                // A periodic refresh only restores the succeeded state and clears stored
                // references; listener, trackers and subscriptions stay as they are.
                RequestStatus.SUCCESS_PERIODIC -> {
                    initState = InitializationState.InitializationSucceeded
                    releaseAdReferences()
                }
                // On a hard failure the listener is dropped without being called, so it never
                // hears of the failure.
                RequestStatus.FAILURE_AND_STOP -> {
                    initState = InitializationState.InitializationFailed
                    AdUtils.runSafely {
                        initListener = null
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Reads flag "e" from the blocklist's dbm config; when that config is absent, the debug mode
     * set earlier, e.g. by applyPublisherConfig, stays.
     */
    private fun loadDebugFlag() {
        AppConfig.blockListConfig.dbmConfig?.let {
            isDebugMode = it.optBoolean("e")
        }
    }

    /**
     * Null only after a successful initialization; every other state maps to the reason an ad went
     * unanalysed.
     */
    val notVerifyReason
        get() = when (initState) {
            InitializationState.Initializing -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_INITIALIZATION_IN_PROGRESS
            InitializationState.NotInitialized -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_SDK_NOT_INITIALIZED
            InitializationState.InitializationFailed -> DirectMediationAdNotVerifyReason.NOT_ANALYZED_POLICY_UNAVAILABLE
            InitializationState.InitializationSucceeded -> null
        }

    /**
     * True when the SDK config is not ready, the app version changed, or the config says not to
     * skip; any one of them forces a refresh.
     */
    private fun shouldReinitialize() =
        !AppConfig.sdkConfig.isReady() || AppContext.isVersionChanged() || !AppConfig.sdkConfig.shouldSkip()
    private fun releaseAdReferences() {
        mediationManager.directMediationAdReferences.clearAll()
        adReferenceStore.clearAll()
    }

    private fun resetSubsystems() {
        ReflectionSearch.preload()
        AdDataParser.init()
        MapSearchUtils.init()
        // The network adapters and their support are rebuilt from the config just fetched.
        AdSdkManager2.getDefaultInstance().reload(null)
    }

    // Restarts initialization when the app returns to the foreground, unless it is already running.
    private fun reloadInternalResourcesIfWasInBackground(loadedState: Boolean?) {
        if (initState == InitializationState.Initializing) return
        initState = InitializationState.Initializing

        // The SDK config is marked for refresh only when shouldReinitialize holds, while the
        // blocklist config is marked every time.
        if (shouldReinitialize()) {
            AppConfig.sdkConfig.setNeedsRefresh(true)
        }
        AppConfig.blockListConfig.setNeedsRefresh(true)

        // Passes back the current listener, which is null once a success has notified it, and
        // emits a config update.
        registerInitListener(initListener)
        registerAnrListener(Dispatchers.IO)
    }
    /**
     * Called on success and by setFormatEnabled whenever a format's switch changes.
     */
    fun startLimitTrackers() {
        timerTracker.refresh()
        clickThresholdManager.refresh()
        highCpmLimiter.refresh()
    }

    /**
     * Sets Initializing first, so notVerifyReason reports initialization in progress until
     * initCallback sets the outcome; the crash handler is installed on the main thread and the
     * config load starts last.
     */
    fun initialize(
        appLaunchTime: Long,
        listener: OnMibeFenInitializationCompleteListener?
    ) {
        initState = InitializationState.Initializing
        isGeBlacklistAbsent =
            !LocalStorage.getInstance().contains("ge_bl_exist")
        setDynamicDetectionEnabled()
        registerAnrListener(Dispatchers.IO)
        AppContext.prepareSession()

        TaskExecutor.getInstance().executeOnMain(RunnableTask {
            installUncaughtExceptionHandler()
        })

        AbNormalAdsSender.sendAbNormalAdsAt(appLaunchTime)
        LtvManager.sendLtvTimestamp(appLaunchTime)
        // On a first run (no stored blocklist) the LTV session starts now.
        LtvManager.resetIfNeeded()

        initialize(listener)

    }

    /**
     * Stores the listener for initCallback, then starts the config load on the IO and Default
     * dispatchers.
     */
    private fun initialize(listener: OnMibeFenInitializationCompleteListener?) {
        initListener = listener
        AppConfig.initConfigs(Dispatchers.IO, Dispatchers.Default, initCallback)
    }

    /**
     * Replaces the process-wide default uncaught-exception handler with a CrashHandler built
     * around uncaughtHandler.
     */
    private fun installUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(uncaughtHandler))
    }

    private fun initializeIfEligible() {
        // Only a process in the foreground sends the background request and the pending UAN
        // events; otherwise nothing happens.
        if (AdUtils.isProcessForeground(MibeFen.getContext(), AppContext.getProcessName())) {
            launchBackgroundWork()
            AdapterLogger.sendPendingUanEvents()
        }
    }

    private fun launchBackgroundWork() {
        // The request goes out when the ge_bl_exist entry was missing at initialize or the PIMP
        // event is enabled.
        if (isGeBlacklistAbsent || AnalyticsReporter.isEventEnabled(ErrorReason.PIMP)) {
            ScopeProvider.sharedScope.launch(Dispatchers.Default) {
                EndPointRequests.send(PimpDataLoader<Any>())
            }
        }
    }

    /**
     * Replaces any earlier listener, then emits a config update through ConfigSynchronizer.
     */
    fun registerInitListener(listener: OnMibeFenInitializationCompleteListener?) {
        initListener = listener
        ConfigSynchronizer.emitUpdate()
    }

    // Currently a no-op.
    fun setDynamicDetectionEnabled(
        enable: Boolean = false
    ) {
    }

    /**
     * Any protocol is stored; only VIBER_EXCHANGE also adds a ViberExchangeAdapter5 to the adapter
     * registry, once per call.
     */
    fun registerCustomAdSdk(customAdSdk: AdSdk, adQualityAdNetworkProtocol: AdQualityAdNetworkProtocol) {
        adNetworkProtocols[customAdSdk] = adQualityAdNetworkProtocol
        if (customAdSdk == AdSdk.VIBER_EXCHANGE) {
            AdapterRegistry.addCustomAdNetwork(ViberExchangeAdapter5())
        }
    }


    /**
     * Keeps the previous publisher config when the store returns null.
     */
    private fun updateConfig() {
        PublisherConfigStore.loadConfiguration()?.let {
            publisherConfig = it
        }
    }

    fun applyPublisherConfig(config: AHSdkConfiguration) {
        publisherConfig = config
        // True only when a debug config exists and says isDebug; a later success may overwrite it
        // through loadDebugFlag.
        isDebugMode = config.getDebugConfig()?.isDebug == true
    }

    fun setFormatEnabled(adFormat: AdFormat, enabled: Boolean) {
        formatEnabledMap[adFormat] = enabled
        startLimitTrackers()
    }

    fun isFormatEnabled(adFormat: AdFormat) : Boolean = formatEnabledMap[adFormat] == true

    /**
     * Null ads are ignored; banners are also detached from the lifecycle registry, and every ad is
     * removed from both stores whether or not mediation is integrated.
     */
    fun removeAd(ad: Any?, adFormat: AdFormat) {
        if (ad == null) {
            return
        }

        if (adFormat == AdFormat.BANNER) {
            AdLifecycleRegistry.detachAd(ad)
        }

        mediationManager.removeAd(adFormat, ad)
        adReferenceStore.removeAd(adFormat, ad)
    }

    fun removeBannerViews(listOfViews: List<ViewGroup>) {
        mediationManager.removeBannerViews(listOfViews)
        adReferenceStore.removeBannerViews(listOfViews)
    }

    /**
     * A null id is ignored; the id goes to the mediation manager's references when mediation is
     * integrated, otherwise to the local store, never to both.
     */
    fun addAdUnitId(adUnitId: String?, adFormat: AdFormat) {
        adUnitId?.let { id ->
            if (mediationManager.isMediationIntegrated()) {
                mediationManager.directMediationAdReferences.addAdUnitId(
                    id,
                    adFormat
                )
            } else {
                adReferenceStore.addAdUnitId(id, adFormat)
            }
        }
    }

    /**
     * The inspector for an ad handed to the engine, built by its format's factory; null when the
     * format or the network has none, or the factory refuses the ad (e.g. a listener is missing).
     */
    fun createAdapter(params: MediationParams, adFormat: AdFormat): AdAdapter? = runSafely {
        when (adFormat) {
            AdFormat.BANNER -> BannerAdFactory.createBannerAd(params)
            AdFormat.INTERSTITIAL -> InterstitialAdConfigurer.createInterstitialAdapter(params)
            AdFormat.REWARDED -> RewardedAdMapper.prepareRewardedAd(params)
            AdFormat.REWARDED_INTERSTITIAL -> RewardedInterstitialFactory.create(params)
            AdFormat.NATIVE -> NativeAdMapper.createNativeAd(params)
            else -> null
        }
    }

    /**
     * With mediation integrated the result comes from its references; otherwise a String is looked
     * up as an ad unit id and anything else as the ad itself. A null ad gives UNKNOWN.
     */
    fun getAdResult(ad: Any?, adFormat: AdFormat): AdResult {

        ad?.let { obj ->
            return if (mediationManager.isMediationIntegrated()) {
                mediationManager
                    .directMediationAdReferences
                    .getResult(obj, adFormat)
            } else {
                if(obj is String) {
                    return adReferenceStore.getResultByAdUnitId(obj, adFormat)
                }
                return adReferenceStore.getResult(obj, adFormat)
            }
        }
        return AdResult(AdStateResult.UNKNOWN)
    }
}
