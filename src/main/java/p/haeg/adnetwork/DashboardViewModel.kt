/*
 * Builds the content of the integration dashboard as lists of DashboardSection, kept in four state
 * flows: mediation formats, SDK and app info, integrated ad networks, and feature switches.
 * refreshAll starts the four loaders together. Each loader fills its flow only while that flow is
 * still empty, building the section from shared SDK state and publishing it with a compare-and-set
 * loop. Views read the read-only StateFlow mirrors. logDashboardInfo flattens whatever the flows
 * hold, adds device, app and timestamp data, and sends it as one JSON analytics event. setAdSdk
 * must run before the mediation section loads, because its title comes from adSdk.
 */
package p.haeg.adnetwork

import android.os.Build
import androidx.lifecycle.ViewModel
import com.mibefen.sdk.R
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.unity.mediation.AHUnityMediators
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import p.haeg.adnetwork.InfoItem.AdFormatHeaderItem
import p.haeg.adnetwork.InfoItem.AdFormatItem
import p.haeg.adnetwork.InfoItem.AdFormatUnitIdsItem
import p.haeg.adnetwork.InfoItem.AdNetworkItem
import p.haeg.adnetwork.InfoItem.SwitchItem
import p.haeg.adnetwork.InfoItem.LabelValueItem
import p.haeg.adnetwork.TextSource.DynamicString
import p.haeg.adnetwork.TextSource.StringResource

class DashboardViewModel : ViewModel() {

    /**
     * Each flow starts as an empty list, and the loaders treat empty as "not loaded yet". The
     * mediations and ad networks flows are internal, so code elsewhere in the module can also
     * write them.
     */
    internal val mediationsFlow = MutableStateFlow<List<DashboardSection>>(emptyList())
    private val appInfoFlow = MutableStateFlow<List<DashboardSection>>(emptyList())
    internal val adNetworksFlow = MutableStateFlow<List<DashboardSection>>(emptyList())
    private val featuresFlow = MutableStateFlow<List<DashboardSection>>(emptyList())

    /**
     * Read-only views for observers, so only this class and its module can change what is shown.
     */
    val mediationStates = mediationsFlow.asStateFlow()
    val appInfoStates = appInfoFlow.asStateFlow()
    val adNetworkStates = adNetworksFlow.asStateFlow()
    val featureStates = featuresFlow.asStateFlow()

    private var refreshJob: Job? = null
    /**
     * Set only through setAdSdk. It supplies the mediation section title and the mediation field
     * of the logged info, and it stays null until set.
     */
    private var adSdk: AdSdk? = null

    // Starts loading every section, then counts one more dashboard session.
    fun refreshAll() {
        // The job is stored but not read anywhere in this class.
        refreshJob = ScopeProvider.sharedScope.launch {
            awaitAll(
                async { loadAdNetworks() },
                async { loadFeatures() },
                async { loadAppInfo() },
                async { loadMediations() },
            )

            // The session counter lives in AdSdkManager, so it is shared across every instance of
            // this view model.
            with(AdSdkManager) {
                sessionCount = sessionCount + 1
            }
        }
    }

    /**
     * Section order in the event is app info, mediations, ad networks, then features. A flow that
     * has not loaded yet adds nothing, so the event can be sent with partial or empty sections.
     */
    fun logDashboardInfo() {
        val sections = listOfNotNull(
            appInfoFlow.value,
            mediationsFlow.value,
            adNetworksFlow.value,
            featuresFlow.value
        ).flatten()
        // The payload is serialized to JSON with the SDK context and passed as a string under the
        // integration dashboard info reason.
        AnalyticsReporter.logEvent(
            ErrorReason.INTEGRATION_DASHBOARD_INFO,
            IntegrationDashboardInfo(
                mediation = adSdk,
                launchCount = AdSdkManager.sessionCount,
                date = getCurrentTimestamp(),
                deviceInfo = buildDeviceInfo(),
                appInfo = buildSessionInfo2(),
                sections = sections
            ).toJson(MibeFen.getContext()).toString()
        )
    }

    /**
     * Builds the initialization status section. The two time-limit rows are added only when a
     * value is produced. For example, interstitial enabled, not time limited and a first limit of
     * 5 gives the row "5 seconds", while a first limit of 1 gives "1 second".
     */
    internal fun initStatus(): DashboardSection {
        val sentText = DashboardData.getInitStatusText().toString()
        val mute = AhState.create(SdkEnabledChecker.isEnabled()).value

        val interstitialTimeLimit = with(AdSdkManager) {
            // The checks go in order: disabled if interstitials are not enabled or there is no
            // publisher config, integrated if time limited, otherwise the first configured limit.
            // If there are no limits, the result is null and the row is dropped.
            when {
                publisherConfig?.isInterstitialEnabled() != true -> AhState.Disabled
                publisherConfig?.isInterstitialTimeLimited() == true -> AhState.Integrated
                else -> {
                    // Only the first entry of the per-network limit map is used. toInt truncates
                    // the value.
                    val count = publisherConfig?.getTimeLimits()?.values?.firstOrNull()?.toInt()
                    count?.let { AhState.Other("$it ${if (it < 2) "second" else "seconds"}") }
                }
            }
        }?.value

        // Same decision as the interstitial case, applied to the rewarded settings and the
        // rewarded limit map.
        val rewardedTimeLimit = with(AdSdkManager) {
            when {
                publisherConfig?.isRewardedEnabled() != true -> AhState.Disabled
                publisherConfig?.isRewardedTimeLimited() == true -> AhState.Integrated
                else -> {
                    val count = publisherConfig?.getRewardedTimeLimits()?.values?.firstOrNull()?.toInt()
                    count?.let {  AhState.Other("$it ${if (it < 2) "second" else "seconds"}") }
                }
            }
        }?.value
        val debugEnabled = AhState.create(AdSdkManager.isDebugMode).value

        val items = mutableListOf<LabelValueItem>(
            LabelValueItem(
                label = StringResource(R.string.ah_initialization_state),
                value = DynamicString(sentText)
            ),
            LabelValueItem(
                label = StringResource(R.string.ah_mute_auto_play_sound),
                value = mute
            ),
        )

        // Skipped when the limit is missing or its value is empty, so the section then has only
        // the fixed rows.
        if (interstitialTimeLimit != null && interstitialTimeLimit.isNotEmpty)
            items.add(
                LabelValueItem(
                    label = StringResource(R.string.ah_interstitial_time_limit),
                    value = interstitialTimeLimit
                )
            )

        if (rewardedTimeLimit != null && rewardedTimeLimit.isNotEmpty)
            items.add(
                LabelValueItem(
                    label = StringResource(R.string.ah_rewarded_time_limit),
                    value = rewardedTimeLimit
                )
            )

        items.add(
            LabelValueItem(
                label = StringResource(R.string.ah_debug_enabled),
                value = debugEnabled
            )
        )

        return DashboardSection(
            title = StringResource(R.string.ah_sdk_initialization_status),
            data = items,
            sectionType = SectionType.GENERAL_INFO
        )
    }

    /**
     * Builds one flattened list over four formats. Each format gives a header, an init row, an
     * impression row and a unit-id row, and interstitial and rewarded add a time-limit row. That
     * makes 4 + 5 + 5 + 4 = 18 items.
     */
    private fun buildMediations(): DashboardSection {
        // With no adSdk set, the title is an empty string.
        val mediationTitle = DynamicString(adSdk?.getDisplayLabel() ?: "")
        val allFormats = listOf(
            AdFormat.BANNER,
            AdFormat.INTERSTITIAL,
            AdFormat.REWARDED,
            AdFormat.NATIVE
        )
            .map { format ->
                buildList {
                    add(
                        AdFormatHeaderItem(
                            adFormat = format
                        )
                    )
                    // A format missing from the state maps shows the waiting status instead of
                    // being left out.
                    val init = DashboardData.initializationStates[format]
                        ?: IntegrationStatus.WAITING_INIT
                    val imp = DashboardData.impressionStates[format]
                        ?: IntegrationStatus.WAITING_IMPRESSION

                    add(AdFormatItem(init))
                    add(AdFormatItem(imp))

                    if (format == AdFormat.INTERSTITIAL || format == AdFormat.REWARDED) {
                        val tls = DashboardData.timeLimitStates[format]
                            ?: IntegrationStatus.WAITING_TIME_LIMIT
                        add(AdFormatItem(tls))
                    }

                    // A format with no recorded unit ids still gets a row, holding an empty list.
                    val unitIds = DashboardData.unitIds[format].orEmpty()
                    add(AdFormatUnitIdsItem(unitIds.toList()))
                }
            }
        return DashboardSection(title = mediationTitle, allFormats.flatten(), SectionType.MEDIATIONS)
    }

    fun getCurrentTimestamp(): String {
        val date = Date()
        // The output is year-month-day, 24-hour time and a numeric zone offset such as +0100.
        // Using the device locale can change the digits shown.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
        return dateFormat.format(date)
    }

    internal fun buildSdkInfo(): DashboardSection {
        val config = AppConfig
        // The SDK version is a fixed string in the code, not read from any config.
        val version = "2.34.0"
        // The blocklist version is the long stored under this key, printed as a number.
        val blockVer = config.blockListHolder.getLong("bdTs")
        // Falls back to an empty value when no config version is stored.
        val configVersion = config.sdkConfigHolder.getStringOrDefault("config_js", "")

        val items = mutableListOf<LabelValueItem>(
            LabelValueItem(
                label = StringResource(R.string.ah_sdk_version),
                value = DynamicString(version)
            ),
            LabelValueItem(
                label = StringResource(R.string.ah_blocklist_version),
                value = DynamicString(blockVer.toString())
            ),
            LabelValueItem(
                label = StringResource(R.string.ah_config_version),
                value = DynamicString(configVersion)
            )
        )

        val unityVersion = getUnityVersion()
        // The Unity row appears only when the plugin reports a non-blank version.
        if (!unityVersion.isNullOrBlank()) {
            items.add(
                LabelValueItem(
                    label = StringResource(stringRes = R.string.unity_plugin_version),
                    value = DynamicString(unityVersion)
                )
            )
        }

        return DashboardSection(
            title = StringResource(R.string.ah_mibefen_info),
            data = items,
            sectionType = SectionType.GENERAL_INFO
        )
    }

    /**
     * Version name and version code for the analytics payload. The build is null when no version
     * code is available.
     */
    private fun buildSessionInfo2(): AppInfo {
        val storage = AppContext
        return AppInfo(
            version = storage.getAppVersionName(),
            build = storage.getVersionCode()?.toString()
        )
    }

    internal fun buildAppInfo(): DashboardSection {
        val storage = AppContext
        // A missing package name or version name is shown as an empty string, not omitted.
        val aidValue = storage.getAppPackageName().orEmpty()
        val siidValue = storage.getAppVersionName().orEmpty()

        val items = listOf(
            LabelValueItem(StringResource(R.string.ah_bundle_id), DynamicString(aidValue)),
            LabelValueItem(StringResource(R.string.ah_app_version), DynamicString(siidValue)),
        )
        return DashboardSection(
            title = StringResource(R.string.ah_app_info),
            data = items,
            sectionType = SectionType.GENERAL_INFO
        )
    }

    private fun buildDeviceInfo(): DeviceInfo2 {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        // The model joins manufacturer and model with one space.
        return DeviceInfo2(
            model = "$manufacturer $model",
            systemVersion = androidVersion
        )
    }

    fun getUnityVersion(): String? {
        // Checks that the class can be loaded before referring to AHUnityMediators, so apps
        // without the Unity plugin get null instead of a class loading failure.
        if (AdUtils.isClassLoadable("com.mibefen.unity.mediation.AHUnityMediators")) {
            return AHUnityMediators.getUnityVersion()
        }
        return null
    }

    // Each section loads only once; the new value is swapped in atomically.
    internal fun loadMediations() = ScopeProvider.sharedScope.launch {
        // Once filled, the section is never rebuilt, so later changes to DashboardData or adSdk do
        // not show until the flow is cleared.
        if (mediationsFlow.value.isNotEmpty()) return@launch
        while (true) {
            val current = mediationsFlow.value
            val latest = listOf(buildMediations())
            // If another writer changed the flow between the read and the set, the section is
            // rebuilt from fresh state and the set is tried again.
            if (mediationsFlow.compareAndSet(current, latest)) break
        }
    }

    internal fun loadAppInfo() = ScopeProvider.sharedScope.launch {
        if (appInfoFlow.value.isNotEmpty()) return@launch
        while (true) {
            val current = appInfoFlow.value
            // The three sections are built concurrently, and awaitAll keeps them in call order:
            // SDK info, app info, then initialization status.
            val latest = awaitAll(
                async { buildSdkInfo() },
                async { buildAppInfo() },
                async { initStatus() }
            )
            if (appInfoFlow.compareAndSet(current, latest)) break
        }
    }


    internal fun loadAdNetworks() = ScopeProvider.sharedScope.launch {
        if (adNetworksFlow.value.isNotEmpty()) return@launch
        while (true) {
            val current = adNetworksFlow.value
            // Time limits are looked up per ad SDK in the publisher config and are null when there
            // is no config or no entry for that SDK.
            val latest = AdapterRegistry.integratedAdnetworks.map { (adSdk, adAnalyzer) ->
                AdNetworkItem(
                    name = adSdk.getDisplayLabel(),
                    sdkVersion = adAnalyzer.currentVersion,
                    supportedVersionRange = adAnalyzer.sdkVersionRange,
                    interstitialTimeLimit = AdSdkManager.publisherConfig?.getTimeLimits()?.get(adSdk)?.toString(),
                    rewardedTimeLimit = AdSdkManager.publisherConfig?.getRewardedTimeLimits()?.get(adSdk)?.toString(),
                    status = adAnalyzer.adapterStatus
                )
            }.sortedBy { it.name }
            val section = listOf(
                DashboardSection(
                    title = StringResource(R.string.ah_ad_networks),
                    data = latest,
                    sectionType = SectionType.AD_NETWORKS
                )
            )
            if (adNetworksFlow.compareAndSet(
                    current,
                    section
                )
            ) break
        }
    }

    /**
     * Four switches, each pairing a label and description with a getter and setter. The two
     * time-limit toggles receive this view model.
     */
    internal fun loadFeatures() = ScopeProvider.sharedScope.launch {
        if (featuresFlow.value.isNotEmpty()) return@launch
        while (true) {
            val current = featuresFlow.value
            val items = listOf(
                SwitchItem(StringResource(R.string.ah_block_all), StringResource(R.string.ah_block_all_desc), PrimaryModeGetter, PrimaryModeSetter),
                SwitchItem(StringResource(R.string.ah_report_all), StringResource(R.string.ah_report_all_desc), SecondaryModeGetter, SecondaryModeSetter),
                SwitchItem(StringResource(R.string.ah_dashboard_tli), StringResource(R.string.ah_dashboard_tli_desc), InterstitialEnabledGetter, InterstitialToggle(this@DashboardViewModel)),
                SwitchItem(StringResource(R.string.ah_dashboard_tlr), StringResource(R.string.ah_dashboard_tlr_desc), RewardedEnabledGetter, RewardedToggle(this@DashboardViewModel))
            )
            val section = listOf(
                DashboardSection(
                    title = DynamicString(""),
                    data = items,
                    sectionType = SectionType.FEATURES
                )
            )
            if (featuresFlow.compareAndSet(current, section)) break
        }
    }

    /**
     * Not thread-confined; sections that have already loaded keep the value that was current when
     * they were built.
     */
    fun setAdSdk(sdk: AdSdk?) {
        adSdk = sdk
    }
}
