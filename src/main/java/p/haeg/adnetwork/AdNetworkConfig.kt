package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails

import org.json.JSONObject

open class AdNetworkConfig(obj: JSONObject?, adFormat: String?) : AdSizeProvider {

    /**
     * Ad timing settings default to the "rewarded" section when no format is given.
     */
    private val adConfig: RicConfig = RicConfig(obj, adFormat ?: "rewarded")
    protected lateinit var biddingDataObj: RefGenericConfigAdNetworksDetails
    protected lateinit var biddingInfoObj: RefGenericConfigAdNetworksDetails
    protected lateinit var weakRefObj: RefGenericConfigAdNetworksDetails
    protected lateinit var nativeDataObj: RefGenericConfigAdNetworksDetails
    protected lateinit var biddingTrackDataConfig: RefGenericConfigAdNetworksDetails
    protected lateinit var loadBannerInterstitialObj: RefGenericConfigAdNetworksDetails
    protected lateinit var loadBannerDataObj: RefGenericConfigAdNetworksDetails
    protected lateinit var splashLoadObj: RefGenericConfigAdNetworksDetails
    protected lateinit var expirationObj: RefGenericConfigAdNetworksDetails
    protected lateinit var rewardedJsonDataObj: RefJsonConfigAdNetworksDetails
    /**
     * Starts as an empty object so every lookup yields null defaults when the format key is
     * absent.
     */
    private var formatJson: JSONObject? = JSONObject()

    init {
        obj?.let {
            // A JSON key lookup with a null format is false here, so the empty object stays.
            if (it.has(adFormat)) {
                formatJson = it.optJSONObject(adFormat)
            }
        }
        // Runs from the constructor, so an override runs before subclass fields are initialised.
        initAll()
    }

    /**
     * Initializes the rewarded json data details from the formatJson object.
     */
    private fun initRewardedJson() {
        rewardedJsonDataObj = RefJsonConfigAdNetworksDetails(
            formatJson?.optJSONObject("rv_j_d"),
        )
    }

    /**
     * Initializes the bidding info details from the formatJson object.
     */
    private fun initBiddingInfo() {
        biddingInfoObj = RefGenericConfigAdNetworksDetails(
            formatJson?.optJSONObject("b_i_obj"), 3, 0, 0, null
        )
    }

    /**
     * Initializes the load banner interstitial details from the formatJson object.
     */
    private fun initLoadBannerInterstitial() {
        loadBannerInterstitialObj = RefGenericConfigAdNetworksDetails(
            formatJson?.optJSONObject("l_b_i_obj"), 5, 0, 0, null
        )
    }

    /**
     * Initializes the load banner data details from the formatJson object.
     */
    private fun initLoadBannerData() {
        loadBannerDataObj = RefGenericConfigAdNetworksDetails(
            formatJson?.optJSONObject("l_b_d_obj"), 5, 0, 0, null
        )
    }

    /**
     * Initializes the bidding data details from the formatJson object.
     */
    private fun initBiddingData() {
        biddingDataObj = RefGenericConfigAdNetworksDetails(
            formatJson?.optJSONObject("b_d_obj"), 7, 0, 0, null
        )
    }

    /**
     * Initializes the bidding track data details from the formatJson object.
     */
    private fun initBiddingTrackData() {
        biddingTrackDataConfig = RefGenericConfigAdNetworksDetails(
            formatJson?.optJSONObject("b_t_d_c"), 30, 50, 3, null
        )
    }

    /**
     * Initializes the native data details from the formatJson object.
     */
    private fun initNativeData() {
        nativeDataObj = RefGenericConfigAdNetworksDetails(
            formatJson?.optJSONObject("n_d_obj"), 6, 0, 0, null
        )
    }

    /**
     * Initializes the splash load details from the formatJson object.
     */
    private fun initSplashLoad() {
        splashLoadObj = RefGenericConfigAdNetworksDetails(
            formatJson?.optJSONObject("s_l_obj"), 7, 0, 0, null
        )
    }

    /**
     * Initializes the weak reference details from the formatJson object.
     */
    private fun initWeakRef() {
        weakRefObj = RefGenericConfigAdNetworksDetails(
            formatJson?.optJSONObject("wr_obj"), 0, 0, 0, null
        )
    }

    /**
     * Initializes the expiration details from the formatJson object.
     */
    private fun initExpiration() {
        expirationObj = RefGenericConfigAdNetworksDetails(
            formatJson?.optJSONObject("exp_obj"), 3, 0, 0, null
        )
    }

    /**
     * Initializes all the reference details for various types of objects such as bidding, loading,
     * splash, native, and weak references.
     */
    protected open fun initAll() {
        initBiddingInfo()
        initBiddingData()
        initLoadBannerInterstitial()
        initLoadBannerData()
        initBiddingTrackData()
        initNativeData()
        initSplashLoad()
        initWeakRef()
        initExpiration()
        initRewardedJson()
    }

    override fun getPreRiMd(): Int {
        return adConfig.getPreRiMd()
    }

    override fun getLoadMd(): Int {
        return adConfig.getLoadMd()
    }

    override fun getRiMd(): Int {
        return adConfig.getRiMd()
    }

    /** The LevelPlay ad-info search settings ("l_b_d_obj"), for the mediation wrappers. */
    val networkDetails: RefGenericConfigAdNetworksDetails
        get() = loadBannerDataObj

    /** The weak reference, bidding data and bidding info search settings, for LevelPlayAdHelper. */
    val weakRefDetails: RefGenericConfigAdNetworksDetails
        get() = weakRefObj
    val biddingDataDetails: RefGenericConfigAdNetworksDetails
        get() = biddingDataObj
    val biddingInfoDetails: RefGenericConfigAdNetworksDetails
        get() = biddingInfoObj
}
