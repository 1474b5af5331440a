/*
 * Keeps the process-wide table of ad network adapters that are present in the app, keyed by AdSdk,
 * together with the server configs for supported versions and enabled networks. updateConfigs is
 * the entry point. It clears built-in entries and the listener, stores the new configs, rebuilds
 * the table from the adapters whose isInitialized() is true, adds the LevelPlay alias, then reads
 * each adapter's currentVersion. Custom adapters stay across updates only while their AdSdk is a
 * key of AdSdkManager.adNetworkProtocols. A mismatch listener is told about VERSION_MISMATCH
 * adapters when it is set, and updateConfigs drops it.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdapterMismatchListener
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

object AdapterRegistry {

    @JvmField
    val instance: AdapterRegistry = this

    /**
     * Concurrent because the getters read it without the lock that guards updateConfigs; a put
     * replaces any earlier entry for the same AdSdk.
     */
    val integratedAdnetworks = ConcurrentHashMap<AdSdk, AdapterInfo>()

    /**
     * resetState does not clear this; each updateConfigs overwrites it, and a null config makes
     * isAdNetworkEnabled false for every network.
     */
    private var enabledAdNetworksConfig: JSONObject? = null
    private var supportedVersionsConfig: JSONObject? = null

    private var mismatchListener: AdapterMismatchListener? = null

    @Synchronized
    fun updateConfigs(
        supportedAdNetworkVersionConfig: JSONObject?,
        enabledAdNetworksConfig: JSONObject?,
        needToPrint: Boolean
    ): Boolean {
        // Clearing first drops built-in adapters whose SDK is no longer initialized, and drops the
        // listener, so notifyVersionMismatch stays silent until setMismatchListener is called
        // again.
        resetState()

        supportedVersionsConfig = supportedAdNetworkVersionConfig
        this.enabledAdNetworksConfig = enabledAdNetworksConfig

        initAdapters()
        // Runs after initAdapters, so custom adapters and the LevelPlay entry are read too.
        postVersionChecks()

        if (needToPrint && AdSdkManager.instance.isDebugMode && !isDirectMediationIntegrated()) {
            AdNetworksDebugger.printDebugTable(integratedAdnetworks)
        }
        return true
    }

    fun getSupportedVersions(adSdk: AdSdk): JSONArray? {
        // Null when no config was given or the network's lowercase name does not map to an array.
        return supportedVersionsConfig?.optJSONArray(adSdk.lowerCaseName)
    }

    fun getAdapterStatus(adSdk: AdSdk): AdapterStatus? {
        return integratedAdnetworks[adSdk]?.adapterStatus
    }

    // Custom networks are the ones registered through AdSdkManager.registerCustomAdSdk.
    private fun AdSdk.isCustomAdNetwork() = AdSdkManager.adNetworkProtocols.containsKey(this)

    /**
     * For example, a table of ADMOB and a custom X becomes just X when only X is registered in
     * adNetworkProtocols.
     */
    private fun removeNonCustomAdapters() {
        integratedAdnetworks.keys.removeIf { !it.isCustomAdNetwork() }
    }

    private fun initAdapters() {

        val adapterList = listOf(
            AdColonyAdapter(),
            AdMobNetworkAdapter(),
            AdMostAdapter(),
            AmazonSdkInfo(),
            AppLovinSdkAdapter(),
            AppodealAdapter(),
            BidMachineAdapter(),
            BigoAdapter(),
            ChartboostAdapterInfo(),
            FyberSdkInfo(),
            GoogleAdsSdkProvider(),
            GraviteAdapter(),
            InMobiAdNetwork(),
            IronSourceAdapterInfo(),
            MaxAdapter(),
            FacebookNetworkInfo(),
            MintegralSdkInfo(),
            MolocoAdNetwork(),
            MyTargetSdkInfo(),
            NimbusAdapterInfo(),
            NetworkAdapterInfo(),
            PangleNetwork(),
            PrebidSdkInfo(),
            UnityAdapter(),
            VungleSdkInfo(),
            XMediatorSdk(),
            YandexSdkAdapter(),
        ).filter { it.isInitialized() }

        adapterList.forEach { adNetwork ->
            runSafely {
                // A built-in adapter replaces any custom adapter that kept the same AdSdk through
                // resetState.
                integratedAdnetworks[adNetwork.adSdk] = adNetwork
            }
        }

        addLevelPlayAlias()
    }

    private fun isDirectMediationIntegrated(): Boolean {
        return MibeFen.useAsDirectMediation()?.isMediationIntegrated() ?: false
    }


    private fun resetState() {
        mismatchListener = null
        supportedVersionsConfig = null
        removeNonCustomAdapters()
    }

    // LevelPlay is registered with the ironSource adapter whenever ironSource is integrated
    private fun addLevelPlayAlias() {
        if (integratedAdnetworks.containsKey(AdSdk.IRONSOURCE)) {
            // LEVELPLAY gets its own IronSourceAdapterInfo instance, a different object from the
            // one under IRONSOURCE.
            integratedAdnetworks[AdSdk.LEVELPLAY] = IronSourceAdapterInfo()
        }
    }

    private fun notifyVersionMismatch() {
        // Does nothing without a listener; with one, the listener is called even with an empty map
        // when no adapter is in VERSION_MISMATCH state.
        mismatchListener?.let { listener ->
            val mismatch = integratedAdnetworks
                .filterValues { adapter -> adapter.adapterStatus == AdapterStatus.VERSION_MISMATCH }.mapValues {
                    VersionInfo(
                        it.key,
                        it.value.currentVersion,
                        "2.34.0",
                        it.value.sdkVersionRange
                    )
                }
            listener.onAdapterMismatchDone(mismatch)
        }
    }

    fun isAdNetworkEnabled(adSdk: AdSdk): Boolean {
        // False when no config is stored or the key is missing.
        return enabledAdNetworksConfig?.optBoolean(adSdk.lowerCaseName, false) ?: false
    }

    fun addCustomAdNetwork(customAdNetwork: AdapterInfo) {
        integratedAdnetworks[customAdNetwork.adSdk] = customAdNetwork
        // This is the same read that postVersionChecks performs. Before initialization succeeds,
        // only a later updateConfigs reads it, and only if the AdSdk is in adNetworkProtocols.
        if (AdSdkManager.instance.initState == InitializationState.InitializationSucceeded) {
            customAdNetwork.currentVersion
        }
    }

    private fun postVersionChecks() {
        // Each adapter is read inside its own runSafely, so an exception from one does not skip
        // the rest.
        runSafely {
            integratedAdnetworks.forEach { (_, adapter) ->
                runSafely {
                    adapter.currentVersion
                }
            }
        }
    }

    fun getAdapterVersion(adSdk: AdSdk): String {
        // "0.0.0" when the network is not in the table or its currentVersion is null.
        return integratedAdnetworks[adSdk]?.currentVersion ?: "0.0.0"
    }

    fun getVersionFromField(clazz: Class<*>, fieldNameOfVersion: String): String {
        return MapSearchUtils.readStaticString(clazz, fieldNameOfVersion) ?: "0.0.0"
    }

    fun setMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        mismatchListener = adapterMismatchListener
        // Reports straight away, so a listener set after updateConfigs still receives the
        // mismatches found there.
        notifyVersionMismatch()
    }

    /** Whether the integrated Yandex SDK is the newer one, whose ads come from ad loaders. */
    fun isNewSdk(): Boolean = AdUtils.classExists("com.yandex.mobile.ads.interstitial.InterstitialAdLoader")
}
