package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A registry class that keeps per-network values for interstitial and rewarded ads.
 *
 * Subclasses decide:
 * - Which ad formats are enabled or blocked.
 * - Which SDK networks are allowed and configured for a given ad format.
 *
 * **T** The type of the value kept for each ad network.
 */
abstract class AdSdkLoaderRegistry<T>() : FlowRuleSource<T> {

    /**
     * These stay null until initMaps runs, which the constructor always does.
     */
    protected var interstitialMap: Map<AdSdk, T>? = null
    protected var rewardedMap: Map<AdSdk, T>? = null

    /**
     * These flags are shared through their getters, so callers update them atomically in place.
     */
    private var interstitialLoaded = AtomicBoolean(false)
    private var rewardedLoaded = AtomicBoolean(false)

    /**
     * Checks if the ad format is enabled.
     */
    abstract override fun isFormatEnabled(adFormat: AdFormat): Boolean

    /**
     * Checks if the ad format is blocked.
     */
    abstract override fun isFormatBlocked(adFormat: AdFormat): Boolean

    /**
     * Checks whether the specific ad network is allowed for the given ad format.
     *
     * @return `true` if the network is allowed.
     */
    abstract override fun isNetworkAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean

    /**
     * Checks whether an ad network is configured for the given ad format.
     *
     * @return `true` if the network is correctly configured.
     */
    abstract override fun isNetworkConfigured(adFormat: AdFormat, adNetwork: AdSdk): Boolean

    /**
     * Returns the value registered for the given ad format and network, or `null` if there is none.
     */
    fun getAdapter(adFormat: AdFormat, adNetwork: AdSdk): T? =
        when (adFormat) {
            AdFormat.INTERSTITIAL -> interstitialMap?.get(adNetwork)
            AdFormat.REWARDED -> rewardedMap?.get(adNetwork)
            else -> null
        }

    /**
     * Determines if an ad should be loaded based on format and network constraints.
     *
     * @param adFormat The ad format.
     * @param adNetwork The ad SDK providing the ad.
     * @return `true` if the ad should be loaded, `false` otherwise.
     */
    fun canLoad(adFormat: AdFormat, adNetwork: AdSdk): Boolean =
        when {
            // The checks run in order: a blocked format is rejected before enabled or network
            // rules are consulted.
            isFormatBlocked(adFormat) -> false
            !isFormatEnabled(adFormat) -> false
            !isNetworkAllowed(adFormat, adNetwork) -> false
            !isNetworkConfigured(adFormat, adNetwork) -> false
            else -> true
        }

    /**
     * Returns the list of supported SDK networks for interstitial ads.
     */
    fun getInterstitialNetworks(): List<AdSdk> = getAllNetworks()

    /**
     * Returns the list of supported SDK networks for rewarded ads.
     */
    fun getRewardedNetworks(): List<AdSdk> = getAllNetworks()

    /**
     * Returns the map of SDK to adapter instances for interstitial ads.
     */
    internal fun getInterstitialMap() = interstitialMap

    /**
     * Returns the map of SDK to adapter instances for rewarded ads.
     */
    internal fun getRewardedMap() = rewardedMap

    /**
     * Formats other than interstitial and rewarded are never reported as loaded.
     */
    fun isLoaded(adFormat: AdFormat) = when (adFormat) {
            AdFormat.INTERSTITIAL -> interstitialLoaded.get()
            AdFormat.REWARDED -> rewardedLoaded.get()
            else -> false
        }

    /**
     * Returns the internal flag indicating if the interstitial ad is loaded.
     */
    internal fun getInterstitialLoadedFlag(): AtomicBoolean = interstitialLoaded

    /**
     * Returns the internal flag indicating if the rewarded ad is loaded.
     */
    internal fun getRewardedLoadedFlag(): AtomicBoolean = rewardedLoaded

    fun refresh() {
        // The config must be refreshed before the maps are rebuilt, since createMap depends on the
        // current config.
        updateConfig()
        initMaps()
    }

    /**
     * Returns the full list of supported SDK networks.
     */
    private fun getAllNetworks() = listOf(
        AdSdk.ADCOLONY,
        AdSdk.ADMOB,
        AdSdk.APPLOVIN,
        AdSdk.BID_MACHINE,
        AdSdk.BIGO_ADS,
        AdSdk.CHARTBOOST,
        AdSdk.FACEBOOK,
        AdSdk.FYBER,
        AdSdk.GAM,
        AdSdk.INMOBI,
        AdSdk.IRONSOURCE,
        AdSdk.MINTEGRAL,
        AdSdk.MOLOCO,
        AdSdk.MYTARGET,
        AdSdk.PANGLE,
        AdSdk.PREBID,
        AdSdk.UNITY,
        AdSdk.VUNGLE,
        AdSdk.YANDEX
    )

    private fun initMaps() {
        interstitialMap = createMap(AdFormat.INTERSTITIAL)
        rewardedMap = createMap(AdFormat.REWARDED)
    }

    protected fun getNetworksFor(adFormat: AdFormat): List<AdSdk> =
        if (adFormat == AdFormat.INTERSTITIAL) {
            getInterstitialNetworks()
        } else {
            getRewardedNetworks()
        }

    init {
        // This calls abstract members from the constructor, so subclass fields are not yet
        // initialised when updateConfig and createMap run.
        updateConfig()
        initMaps()
    }

}
