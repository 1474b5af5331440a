/*
 * Reaches into AppLovin MAX ad objects. It reads a view's listener and response parameters by
 * reflection, picks the waterfall entry whose adapter name and credentials describe a loaded ad,
 * serializes revenue data, and derives zone keys and version checks. Response parameters come from
 * a depth-limited ReflectionSearch and are then cast, which feeds isNativeAd and both bid response
 * getters. A fullscreen enum value is loaded from remote config while still null, kept in two
 * mutable fields, and written by injectFullscreenEnum into a found MaxFullscreenAdImpl. Most
 * failures turn into null, false or a default.
 */
package p.haeg.adnetwork

import android.os.Bundle
import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import org.json.JSONObject
import java.util.Locale

object MaxAdHelper {

    @JvmField
    val instance: MaxAdHelper = this

    /**
     * Stays null until loadFullscreenEnum resolves both the config and the class.
     * enumStateProperty names the declared field that receives it.
     */
    var fullscreenEnumValue: Any? = null
    var enumStateProperty = ""

    private val fullscreenActivities = listOf(
        "com.applovin.adview.AppLovinFullscreenActivity",
        "com.applovin.adview.AppLovinFullscreenThemedActivity",
        "com.applovin.sdk.AppLovinWebViewActivity"
    )

    fun getFullscreenActivities(): List<String> {
        return fullscreenActivities
    }

    /**
     * Takes the MaxAdViewImpl field found by type name, then adListener from its class hierarchy.
     * Other view types, a missing impl or any exception give null.
     */
    fun getAdViewListener(adView: Any): Any? {
        try {
            if (adView is MaxAdView) {
                val maxAdViewImpl: MaxAdViewImpl? =
                    ReflectionUtils.getFieldValue(adView, ReflectionUtils.findFieldByTypeName(adView.javaClass, "MaxAdViewImpl"))
                if (maxAdViewImpl != null) {
                    return ReflectionUtils.getFieldValue(
                        maxAdViewImpl,
                        ReflectionUtils.findFieldInHierarchy(maxAdViewImpl.javaClass, "adListener")
                    )
                }
            }
        } catch (ignored: Exception) {
        }
        return null
    }


    /**
     * Reads "is_native" from the server parameters, and a Bundle returns false for an absent key.
     * A null result anywhere in the chain becomes false.
     */
    fun isNativeAd(maxAd: Any?): Boolean {
        return runSafely {
            getResponseParams(maxAd)?.let { rawParams->
                asResponseParams(rawParams)?.serverParameters?.getBoolean("is_native")
            }
        } ?: false
    }

    /**
     * The first waterfall response whose network name equals ad.networkName, or whose state is
     * AD_LOADED, decides the result. Its adapterClassName is used if not blank, then the
     * credentials' "adapter_class", then the AppLovin name. With no match, the result is
     * ad.networkName or else the AppLovin name.
     */
    fun getNetworkAdapterName(ad: MaxAd): String {
        val waterfall = ad.waterfall
        waterfall?.networkResponses?.forEach {
            val credentials = it.credentials
            val mediatedNetwork = it.mediatedNetwork
            if (mediatedNetwork.name.equals(ad.networkName) || it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                return mediatedNetwork.adapterClassName.ifBlank {
                    credentials?.getString("adapter_class") ?: AdSdk.APPLOVIN.getName()
                }
            }
        }
        return ad.networkName ?: AdSdk.APPLOVIN.getName()
    }

    /**
     * Uses the same match rule as getNetworkAdapterName, so both describe the same response.
     * Returns null when nothing matches or access throws.
     */
    fun getCredentials(ad: MaxAd): Bundle? {
        return try {
            val waterfall = ad.waterfall
            waterfall?.networkResponses?.forEach {
                if (it.mediatedNetwork.name.equals(ad.networkName) ||
                    it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
                ) {
                    return it.credentials
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }


    fun loadFullscreenEnum() {
        if (fullscreenEnumValue == null) {
            val sdkVersion =
                AdSdkManager2.getDefaultInstance().getAdapterVersion(AdSdk.MAX)
            // Reads the config path mm → v → MAX adapter version → es. In that object, "p" names
            // the state field and "c" names the nested enum class inside MaxFullscreenAdImpl.
            val versions =
                AppConfig.sdkConfigHolder.getJsonObject("mm").optJSONObject("v")
            val adapterVersion =
                versions?.optJSONObject(sdkVersion)
            adapterVersion?.optJSONObject("es")
                ?.let { enumState ->
                    this.enumStateProperty = enumState.optString("p", "")
                    try {
                        // Takes the enum constant at index 0. A missing class, or one with no
                        // constants, lands in the catch, which leaves the value null so a later
                        // call tries again.
                        fullscreenEnumValue =
                            Class.forName(
                                "com.applovin.impl.mediation.ads.MaxFullscreenAdImpl$" + enumState.optString(
                                    "c",
                                    ""
                                )
                            ).enumConstants.get(0)
                    } catch (e: Exception) {
                        MibeFenLog.ignore(e)
                    }
                }
        }
    }

    /**
     * A null ad gives null. Under org.json, putting a null value removes the key, so absent string
     * fields such as dspName are simply omitted.
     */
    fun buildRevenueJson(ad: MaxAd?): JSONObject? {
        return ad?.let { maxAd ->
            JSONObject().apply {
                put("revenue", maxAd.revenue)
                put("precision", maxAd.revenuePrecision)
                put("networkName", maxAd.networkName)
                put("networkPlacement", maxAd.networkPlacement)
                put("dspName", maxAd.dspName)
                put("dspId", maxAd.dspId)
                put("creativeId", maxAd.creativeId)
            }
        }
    }

    /**
     * Returns the AppLovin SDK key Base64-encoded, or null when AppLovinSdk cannot be loaded.
     */
    fun getSdkKey(): String? {
        return runSafely {
            if (AdUtils.isClassLoadable("com.applovin.sdk.AppLovinSdk")) {
                val key = AppLovinSdk.getInstance(MibeFen.getContext()).sdkKey
                AppUtils.encodeBase64(key)
            } else null
        }
    }

    /**
     * Uses zone_id when it is non-empty, otherwise "ad_size_ad_type" in lowercase. For example,
     * BANNER and REGULAR give "banner_regular", and with both missing the key is "_".
     */
    fun getAdZoneKey(jsonAd : JSONObject): String {
        return jsonAd.optString("zone_id").takeIf { !TextUtils.isEmpty(it) }
            ?: "${
                jsonAd.optString("ad_size", "").lowercase(Locale.US)
            }_${jsonAd.optString("ad_type", "").lowercase(Locale.US)}"
    }

      /**
       * Dot-separated parts are compared one by one against 11.0.5. For example, "11.0.5" passes.
       * Null or unparsable input counts as supported.
       */
      fun isSdkVersionSupported(currentVersion : String?) : Boolean {
        currentVersion?.let {
            return try {
                val parts = it.split(".").map { part -> part.toInt() }
                val threshold = listOf(11, 0, 5)
                // Missing parts are padded with 0 and the first unequal part decides. "11.1"
                // becomes [11,1,0] against [11,0,5], giving +1, so it is supported. "11" becomes
                // [11,0,0], which differs at the third part with -1, so it is not supported.
                val diff = (0 until maxOf(parts.size, threshold.size)).map { i ->
                    parts.getOrElse(i) { 0 }.compareTo(threshold.getOrElse(i) { 0 })
                }.firstOrNull { d -> d != 0 } ?: 0
                diff >= 0
            } catch (e: Exception) {
                MibeFenLog.ignore(e)
                true
            }
        }
        return true
    }

    fun getBidResponseForFormat(maxAd: Any?, adFormat: AdFormat): String? {
        return runSafely {
            val controller = AdSdkManager2.getDefaultInstance()
            val config = controller.getAdapterObject(AdSdk.APPLOVIN, adFormat) as AdNetworkConfig10
            // The search depth comes from the APPLOVIN config's md value for this format, instead
            // of the default of 3 that getBidResponse uses.
            val max = config.mbdConfig.md.toInt()
            getResponseParams(maxAd, max)?.let {
                asResponseParams(it)?.bidResponse
            }
        }
    }

    /**
     * md is the maximum search depth from ad. A null ad, or a missing parameters class, gives
     * null.
     */
    fun getResponseParams(ad: Any?, md: Int = 3): Any? {
        ad ?: return null
        // Only searched when the adapter response parameters class is present.
        return if (AdUtils.isClassLoadable("com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters")) {
            ReflectionSearch.findInstanceCached(
                AdObjectType.APPLOVIN_ADAPTER_RESPONSE_PARAMS,
                MaxAdapterResponseParameters::class.java,
                ad,
                md
            )
        } else null
    }

    fun asResponseParams(params: Any?): MaxAdapterResponseParameters? {
        return params as? MaxAdapterResponseParameters
    }

    /**
     * Acts only when MaxFullscreenAdImpl can be loaded and the enum value has been resolved. It
     * finds an impl within maxDepth of rootObject.
     */
    fun injectFullscreenEnum(rootObject: Any?, maxDepth: Int) {
        if (AdUtils.isClassLoadable("com.applovin.impl.mediation.ads.MaxFullscreenAdImpl")) {
            loadFullscreenEnum()
            if (fullscreenEnumValue != null) {
                try {
                    val fullscreenImpl =
                        ReflectionSearch.findInstanceOrNull<MaxFullscreenAdImpl>(
                            MaxFullscreenAdImpl::class.java,
                            rootObject,
                            maxDepth
                        )
                    fullscreenImpl?.let {
                        val stateField =
                            it.javaClass.getDeclaredField(this.enumStateProperty)
                        stateField.isAccessible = true
                        stateField[fullscreenImpl] = this.fullscreenEnumValue
                    }
                } catch (e: Exception) {
                    MibeFenLog.ignore(e)
                }
            }
        }
    }

    fun getBidResponse(maxAd: Any?): String? {
        return runSafely {
            getResponseParams(maxAd)?.let {
                asResponseParams(it)?.bidResponse
            }
        }
    }
}
