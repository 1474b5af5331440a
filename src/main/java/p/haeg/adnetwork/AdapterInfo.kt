/*
 * Describes one ad-network adapter: subclasses supply the SDK, the adapter version and an enabled
 * check. The first read of currentVersion, computed lazily and only once, fills sdkVersionRange,
 * adVersionRange and adapterStatus from the registry's list of supported versions. Until that read
 * happens, these keep their defaults, empty strings and VERSION_MISMATCH. If runSafely yields
 * null, the version is "0.0.0".
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk
import org.json.JSONException
import p.haeg.adnetwork.AppUtils.compareVersions

abstract class AdapterInfo {

    abstract val adSdk: AdSdk
    abstract val adapterVersion: String
    abstract fun isAdapterEnabled(): Boolean

    /**
     * Needs the ad network to be enabled in the registry as well as the adapter's own check to
     * pass.
     */
    open fun isInitialized(): Boolean {
        return AdapterRegistry.isAdNetworkEnabled(adSdk) && isAdapterEnabled()
    }

    var sdkVersionRange: String = ""
    var adVersionRange: String = ""
    var adapterStatus: AdapterStatus = AdapterStatus.VERSION_MISMATCH


    val currentVersion: String by lazy {
        runSafely {
            val version = adapterVersion
            updateVersionRanges(version)
            version
        } ?: "0.0.0"
    }


    /**
     * Each JSON entry becomes a map, and empty ones are dropped. A JSON error stops the loop but
     * keeps the entries read so far. Entries are sorted by "ad_ver", with a missing value taken as
     * "0". The SDK range comes from the first and last entries in that order, so it follows ad_ver
     * order rather than sdk_ver order.
     */
    private fun updateVersionRanges(currentAdapterVersion: String) {
        val versionsArray = AdapterRegistry.getSupportedVersions(adSdk)
        versionsArray?.let { array ->

            val versions = mutableListOf<Map<String, String>>()
            try {
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val map = obj.toStringMap()  // extension function converts JSONObject to Map

                    if (map.isNotEmpty()) versions.add(map)
                }
            } catch (e: JSONException) {
                ignore(e)
            }

            val sortedVersions = versions.sortedWith { o1, o2 ->

                val v1 = o1["ad_ver"]?.toString() ?: "0"
                val v2 = o2["ad_ver"]?.toString() ?: "0"
                compareVersions(v1, v2)

            }

            val minSdkVer = sortedVersions.first()["sdk_ver"]
            val maxSdkVer = sortedVersions.last()["sdk_ver"]
            sdkVersionRange = "$minSdkVer - $maxSdkVer"


            // Keeps the entries for which compareVersions("2.34.0", sdk_ver) is non-negative. For
            // example, kept ad_ver 1.0 and 1.2 give the range "1.0 - 1.2", so a current 1.1 is
            // COMPLETE and 1.3 is VERSION_MISMATCH. With no entries kept, adVersionRange and
            // adapterStatus stay as they were.
            val recommendedVersions = sortedVersions.filter {
                compareVersions("2.34.0",
                    it["sdk_ver"]?.toString() ?: "0") >= 0
            }

            if (recommendedVersions.isNotEmpty()) {
                val minAdVer = recommendedVersions.first()["ad_ver"]?.toString()
                val maxAdVer = recommendedVersions.last()["ad_ver"]?.toString()
                adVersionRange = "$minAdVer - $maxAdVer"

                val isMoreOrEqualMin = compareVersions(currentAdapterVersion, minAdVer ?: "0") >= 0
                val isLessOrEqualMax = compareVersions(currentAdapterVersion, maxAdVer ?: "0") <= 0
                val isRecommended = isMoreOrEqualMin && isLessOrEqualMax
                adapterStatus = if (isRecommended) AdapterStatus.COMPLETE else AdapterStatus.VERSION_MISMATCH
            }
        }
    }
}
