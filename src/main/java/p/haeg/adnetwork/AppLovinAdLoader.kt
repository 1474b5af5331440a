/*
 * Takes the first ad entry from an AppLovin ad response reachable from an ad object. setAdView
 * works only when the AppLovin SDK class can be loaded and no data is held yet. It finds the
 * response JSON through the config's lookup rules and keeps it only when its zone key matches
 * placementId. It then stores eventId, the first ad's ad_id and that ad's JSON. reset clears all
 * three so the next setAdView parses again.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class AppLovinAdLoader(private val config: AdNetworkConfig10?, private val mediationSdk: AdSdk, private val adFormat: AdFormat, private val placementId: String?) : AdViewWrapper2<Any?> {

    var adId: String? = null
    var eventId: String? = null
    private var data: JSONObject? = null

    override fun getData(): JSONObject? {
        return data
    }

    fun reset() {
        this.data = null
        adId = null
        eventId = null
    }

    override fun destroy() {}

    override fun setAdView(adView: WeakReference<Any?>) {
        // The first successful parse wins until reset is called.
        if (data != null) return
        
        if (AdUtils.isClassLoadable("com.applovin.sdk.AppLovinSdk")) {
            var adObject = adView.get()

            // For an AppLovinSdk object, a reflection search looks for the inner object. If the
            // search finds nothing, the original object is kept.
            if (adView.get() is AppLovinSdk) {
                adObject = ReflectionSearch.findInstance(
                    AdObjectType.APPLOVIN_NATIVE_OBJECT,
                    AppLovinSdk::class.java,
                    adView.get(),
                    9,
                    false
                ) ?: adObject
            }

            // A null config leaves adResponse null, so nothing is stored.
            val adResponse = config?.let {
                AdDataParser.findJson(
                    AdObjectType.APPLOVIN_AD_RESPONSE,
                    adObject,
                    it.rawConfig.me,
                    it.rawConfig.keys,
                    it.rawConfig.getActualMd(mediationSdk, adFormat)
                )
            }


            if (adResponse != null) {
                try {
                    val id = MaxAdHelper.getAdZoneKey(adResponse)
                    // The comparison ignores case, so "ABC" matches "abc".
                    if (id.equals(placementId, ignoreCase = true)) {
                        val ads = adResponse.getJSONArray("ads")
                        eventId = adResponse.optString("event_id")
                        // An empty ads array still sets eventId but leaves adId and data null. A
                        // missing "ads" key throws, and the error is logged and ignored.
                        if (ads.length() > 0) {
                            val o = ads.getJSONObject(0)
                            adId = o.optString("ad_id")
                            data = o
                        }
                    }
                } catch (error: Exception) {
                    MibeFenLog.ignore(error)
                }
            }
        }
    }

}
