/*
 * Reads LevelPlay and ironSource data out of SDK objects by reflection: bid server data, the
 * application key, load state and ad info. This singleton holds state shared across calls. init
 * chooses the adapter config, whose depth values guide the cached searches, and loads the
 * per-version config that names the expiration method and a static accessor. Most lookups first
 * check that the SDK class can be loaded, so a missing SDK gives null or false.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.LevelPlayAdInfo
import java.lang.ref.WeakReference
import org.json.JSONObject

object LevelPlayAdHelper {

    /**
     * Null when the adapter for the format is not an AdNetworkConfig; the searches then fall back
     * to depth 0 or null.
     */
    private var currentAdapter: AdNetworkConfig? = null
    private var networkSettingsJson: JSONObject? = null
    private var cachedAdObject: Any? = null

    private var expirationMethodName: String = "a"

    /**
     * optString returns an empty string for a missing "exm" key, and while the name stays empty
     * every call reloads the config.
     */
    fun getExpirationMethod(): String {
        if (expirationMethodName.isEmpty()) {
            loadExpirationConfig()
        }
        return expirationMethodName
    }

    fun setAdapterForFormat(format: AdFormat) {
        val adapter = AdSdkManager2.getDefaultInstance().getAdapterObject(AdSdk.LEVELPLAY, format)
        currentAdapter = (adapter as? AdNetworkConfig)
    }

    /**
     * Finds a WeakReference inside weakRef at the adapter's configured depth, or at 0 without one,
     * and returns its current referent.
     */
    fun extractWeakReferent(weakRef: Any?): Any? {
        if (weakRef == null) return null
        return ReflectionSearch.findInstanceCached(
            AdObjectType.LEVELPLAY_DATA_WEAK_REF,
            WeakReference::class.java,
            weakRef,
            currentAdapter?.weakRefDetails?.md ?: 0
        )?.get()
    }

    /**
     * The accessor's class and method names come from "c" and "m" under "nst". A null result is
     * not cached, so the next call tries again.
     */
    fun getCachedObjectOrLoad(): Any? = cachedAdObject ?: runSafely {
        if (networkSettingsJson == null) {
            loadExpirationConfig()
        }

        val clazz = networkSettingsJson?.optString("c")
        val method = networkSettingsJson?.optString("m")

        if (clazz.isNullOrEmpty() || method.isNullOrEmpty()) {
            return@runSafely null
        }

        val obj =
            ReflectionUtils.invokeStaticMethod("com.ironsource.mediationsdk", clazz, method)

        cachedAdObject = obj
        cachedAdObject
    }

    /**
     * Reads applicationKey from the controllerConfig JSON of a NetworkSettings found one level
     * inside the cached object, and returns it Base64-encoded; a blank key gives null.
     */
    fun getApplicationKey(): String? = runSafely {
        if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.model.NetworkSettings")) {
            return@runSafely null
        }

        var appKey: String? = null
        ReflectionSearch.findInstanceOrNull(
            NetworkSettings::class.java,
            getCachedObjectOrLoad(),
            1
        )?.run {
            val controllerConfigJson = AdDataParser.findJsonObject(this, 1, arrayOf("controllerConfig"), 0)
            controllerConfigJson?.run {
                appKey = findJsonValue("applicationKey") as String?
            }
        }

        if (appKey?.isNullOrBlank() == true) {
            return@runSafely null
        }

        AppUtils.encodeBase64(appKey)
    }


    /**
     * First tries the single AdData from the cached search. If that AdData is missing or the
     * predicate rejects it, the method scans to depth 10 and takes the first AdData with non-blank
     * server data that the predicate accepts.
     */
    fun getMatchingServerData(adObject: Any?, isCorrectAdData: (Any?) -> Boolean): String? = runSafely {
        adObject?.run {
            if (!AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
                return@runSafely null
            }
            ReflectionSearch.findInstanceCached(
                AdObjectType.LEVELPLAY_AD_DATA,
                AdData::class.java,
                this,
                currentAdapter?.biddingDataDetails?.md
            )?.let { adData ->
                if (isCorrectAdData.invoke(adData)) {
                    return@runSafely adData.serverData
                }
            }

            val adDatas = ReflectionSearch.collectInstances(
                AdData::class.java,
                this,
                10
            ).asSequence().filter { !it.serverData.isNullOrBlank() }
            val correct = adDatas.firstOrNull { it != null && isCorrectAdData.invoke(it) }
            correct?.serverData
        }
    }

    /**
     * Non-bidding instances return null without any AdData search.
     */
    fun getServerDataMatching(adObject: Any?, isCorrectAdData: (Any?) -> Boolean): String? = runSafely {
        if (adObject != null && isBiddingInstance(adObject)) {
            getMatchingServerData(adObject, isCorrectAdData)
        } else {
            null
        }
    }

    /**
     * True when the instance name contains "bidding" in any case, e.g. "MyBiddingNet"; missing
     * info gives false.
     */
    fun isBiddingInstance(adObject: Any?): Boolean = runSafely {
        getMatchingLevelPlayAdInfo(adObject)?.instanceName?.contains("bidding", true)
    } == true

    fun getMatchingLevelPlayAdInfo(adObject: Any?): LevelPlayAdInfo? {
        if (adObject == null || !AdUtils.isClassLoadable("com.unity3d.mediation.LevelPlayAdInfo")) {
            return null
        }
        return ReflectionSearch.findInstanceCached(
            AdObjectType.LEVELPLAY_INFO,
            LevelPlayAdInfo::class.java,
            adObject,
            currentAdapter?.biddingInfoDetails?.md
        )
    }

    /**
     * Reads each declared field of the adapter's superclass by reflection, from the last field
     * down, and returns true once a field's string form matches the loaded marker, ignoring case.
     */
    fun isLoadedSuccessfully(adObject: Any?): Boolean = runSafely {
        getAdapterDetailsForWrapper(adObject)?.let { adapterDetails ->
            val declaredFields = adapterDetails.javaClass.superclass?.declaredFields
            // Scan the superclass fields from the last one down for the loaded performance marker
            for (index in (declaredFields?.lastIndex ?: 0) downTo 0) {
                val fieldValue = declaredFields?.get(index)?.let { field ->
                    field.isAccessible = true
                    field.get(adapterDetails)?.toString()
                }
                // A null fieldValue never matches. This is the case when there is no fields array
                // and the loop visits only index 0.
                if (fieldValue.equals("AdInstancePerformance(performance=LoadedSuccessfully)", true)) {
                    return@runSafely true
                }
            }
            false
        }
    } ?: false

    /**
     * Returns the referent behind the wrapper's adapterBaseInterface. It gives null for a
     * non-AdapterBaseWrapper object or when that class cannot be loaded.
     */
    fun getAdapterDetailsForWrapper(adObject: Any?) = runSafely {
        if (AdUtils.isClassLoadable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) {
            (adObject as? AdapterBaseWrapper)?.run {
                extractWeakReferent(adapterBaseInterface)
            }
        } else {
            null
        }
    }

    fun toJsonObject(adInfo: LevelPlayAdInfo?): JSONObject? {
        return adInfo?.run {
            parseAdInfoString(toString())
        }
    }

    /**
     * Splits parts on ", " and keys on the first ": ". For example, "a: 1, b: x: y, c" gives
     * {"a":"1","b":"x: y"}, and "c" is dropped. All values stay strings, and with a repeated key
     * the last pair wins.
     */
    fun parseAdInfoString(adInfoString: String?): JSONObject? {
        if (adInfoString.isNullOrEmpty()) {
            return null
        }
        return try {
            val listOfPairs = adInfoString.split(", ").mapNotNull { part ->
                val keyValue = part.split(": ", limit = 2)
                if (keyValue.size == 2) {
                    keyValue[0].trim() to keyValue[1].trim()
                } else null
            }
            val myMap = mapOf(*listOfPairs.toTypedArray())
            JSONObject(myMap)
        } catch (e: Exception) {
            MibeFenLog.ignore(e)
            null
        }
    }

    fun init(format: AdFormat) {
        setAdapterForFormat(format)
        loadExpirationConfig()
    }

    /**
     * Reads "lp", then "v", then the ironSource adapter version. If that entry is absent, both
     * fields keep their earlier values.
     */
    private fun loadExpirationConfig() {
        val adapterVersion: String = AdSdkManager2.getDefaultInstance().getAdapterVersion(AdSdk.IRONSOURCE)
        AppConfig.sdkConfigHolder.getJsonObject("lp").optJSONObject("v")
            ?.optJSONObject(adapterVersion)?.run {
                expirationMethodName = optString("exm")
                networkSettingsJson = optJSONObject("nst")
            }
    }

}
