/*
 * Resets the reshow-delay value stored in an AppLovin ad's JSON when that ad is force-closed or
 * blocked on display. On construction it subscribes one handler to three bus events. The handler
 * reads a key and a reset value from the AppLovin adapter config, or falls back to a default key
 * and -1. It writes the value into the extractor's JSON and then into a JSON object found inside
 * the resolved ad object. After that it releases its subscriptions and references, so it acts at
 * most once.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.applovin.impl.sdk.AppLovinAdBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * This class is designed to track ad object so when the ad is blocked or force closed the reshow delay
 * value stored in the ad data can be reset.
 *
 */
internal class AdDisplayTracker (
    private var eventBus: EventBus?,
    private var adWeakRef: WeakReference<Any>?,
    private val adFormat: AdFormat,
    private val objectRefId: AdObjectType,
    private var extractor: BaseAdInfo<Any>?
) {

    /**
     * Each subscription registers a bound reference to this instance's handler, and release()
     * removes it under the same three event types.
     */
    init {
        eventBus?.subscribe(AdEventType2.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceClosed)
        eventBus?.subscribe(AdEventType2.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceClosed)
        eventBus?.subscribe(AdEventType2.BEFORE_AD_BLOCKING_ON_DISPLAY, ::beforeAdForceClosed)
    }


    /**
     * If the AppLovin base class can't be loaded, nothing is written and release() is not reached,
     * so the subscriptions stay in place.
     */
    private fun beforeAdForceClosed(activity: Activity) {
        runSafely {
            if (AdUtils.isClassLoadable("com.applovin.impl.sdk.AppLovinAdBase")) {

                // A safe cast gives null when the stored adapter object is of another type, which
                // leads to the default key and a reset value of -1.
                val adapterConfig =
                    AdSdkManager2.getDefaultInstance().getAdapterObject(
                        AdSdk.APPLOVIN,
                        adFormat
                    ) as? AdNetworksConfig

                val jsonKey =
                    adapterConfig?.rewardedLoadConfig?.value ?: DEFAULT_JSON_KEY

                // The value is parsed as a Long: "5000" gives 5000L, and a missing value gives
                // -1L.
                val valueForReset =
                    adapterConfig?.adRenderConfig?.md
                        ?.toLong() ?: -1L

                // The first write target is the JSON held by the extractor, used only when the
                // extractor is an AdResponseHolder.
                val jsonDat = (extractor as? AdResponseHolder)?.adJson

                jsonDat?.let {
                    runSafely {
                        val adJson =
                            it.findJsonObject(jsonKey)
                        adJson?.putDelayValue(
                            jsonKey,
                            valueForReset
                        )
                    }
                }

                // The ad object is looked up in this order: the extractor's AppLovin ad, then a
                // cached reflection search, then the weakly held ad itself.
                var targetObj: Any? = resolveAdObject(adapterConfig)

                if (targetObj == null) {
                    targetObj = adWeakRef?.get()
                }

                // The second write needs both the config and its rewardedLoadConfig, which
                // supplies the search inputs.
                adapterConfig?.let {
                    val jsonObject =
                        adapterConfig.rewardedLoadConfig?.let { activityRelaunch ->
                            AdDataParser.findJsonObject(
                                targetObj,
                                activityRelaunch.me,
                                activityRelaunch.keys,
                                8
                            )
                        }

                    jsonObject?.putDelayValue(
                        jsonKey,
                        valueForReset
                    )
                }

                // Released only after both writes, so a later event can't repeat the reset.
                release()
            }
        }
    }

    /**
     * Function should put provided delay value in provided json object.
     *
     * @param {String} jsonKey key under witch json value is stored.
     * @param {Long} valueForReset delay value for this ad instance.
     */
    private fun JSONObject.putDelayValue(jsonKey: String,
                                         valueForReset: Long): JSONObject? {

        // JSONObject.get throws when the key is absent, so this method expects the key to exist
        // already.
        val value = this[jsonKey]

        // The existing value's type is kept: an existing "3000" with reset -1 becomes the string
        // "-1", while an existing number 3000 becomes -1L.
        valueForReset.toString().takeIf { value is String }
            ?.let { stringValue ->
                put(
                    jsonKey,
                    stringValue
                )
            } ?: run {
            put(jsonKey, valueForReset)
        }

        return this
    }


    /**
     * Returns null when no AppLovin ad is held and the config is null, because the reflection
     * search also needs the config.
     */
    private fun resolveAdObject(adNetworksConfig: AdNetworksConfig?) : Any? {
        return runSafely {
            val appLovinAd = (extractor as? AdResponseHolder)?.appLovinAd
            appLovinAd
                ?: run {
                    adNetworksConfig?.let {
                        ReflectionSearch.findInstanceCached(objectRefId, AppLovinAdBase::class.java, adWeakRef?.get(),
                                adNetworksConfig.coreConfig.md) as AppLovinAdBase?
                    }
                }
        }
    }

    /**
     * Public, so callers can also detach the tracker before any event fires, and it is only
     * unsubscribed for the three event types subscribed in init.
     */
    fun release() {
        eventBus?.unsubscribe(AdEventType2.BEFORE_AD_FORCE_CLOSED_TIME_LIMIT, ::beforeAdForceClosed)
        eventBus?.unsubscribe(AdEventType2.BEFORE_AD_FORCE_CLOSED_CLICK_THRESHOLD, ::beforeAdForceClosed)
        eventBus?.unsubscribe(AdEventType2.BEFORE_AD_BLOCKING_ON_DISPLAY, ::beforeAdForceClosed)
        adWeakRef?.clear()
        adWeakRef = null
        eventBus = null
        extractor = null
    }

    companion object {
        /**
         * Used whenever the adapter config or its rewardedLoadConfig is missing.
         */
        private const val DEFAULT_JSON_KEY = "ad_reshow_delay_on_app_launch_ms"
    }
}
