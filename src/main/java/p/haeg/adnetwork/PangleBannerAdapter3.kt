/*
 * Collects creative data for a Pangle banner from its ad view: a JSON payload, a creative id, and
 * whether the creative is video. setAdView drives the whole process. It tries a config-driven JSON
 * lookup first, then a decrypted bid payload taken from the AdSlot. After that it fills
 * target_url, checks the image mode, falls back to an alternative lookup and finally reads the
 * creative id. The lookup paths come from a BannerConfig6 that is fetched at construction and
 * again on destroy. The getters expose only what setAdView filled, and release stops any pending
 * poller and drops the JSON.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.component.embedapplog.PangleEncryptManager
import com.bytedance.sdk.openadsdk.AdSlot
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class PangleBannerAdapter3(val coroutineScope: CoroutineScope) : BaseAdInfo<Any>() {

    /**
     * Holds the found payload. It is null until setAdView finds one, and it becomes null again
     * after release.
     */
    private var adJson: JSONObject? = null
    private lateinit var config: BannerConfig6
    private var pendingRequest: AdPoller<*>? = null
    /**
     * Stays empty until it is found. A blank id, like a null adJson, makes the next setAdView call
     * run the lookups again.
     */
    private var creativeId: String = ""
    /**
     * The defaults describe a non-video native banner; resolveVideoMode may switch both fields to
     * their video values.
     */
    private var adType: AdType2 = AdType2.NATIVE_BANNER_AD
    private var mediaType: CreativeType = CreativeType.NORMAL

    init {
        loadConfig()
    }

    override fun getName(): String = creativeId

    override fun getFormat(): CreativeType = mediaType

    override fun getRefData(): AdType2 = adType

    override fun getData(): JSONObject? = adJson

    /**
     * Only refetches the config; the collected payload, id and media flags stay in place.
     */
    override fun destroy() {
        loadConfig()
    }

    override fun release() {
        pendingRequest?.stop()
        pendingRequest = null
        adJson = null
    }

    /**
     * The cast throws ClassCastException when the object registered for PANGLE banners is not a
     * BannerConfig6, which would make construction fail.
     */
    private fun loadConfig() {
        config = (AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.PANGLE, AdFormat.BANNER) as BannerConfig6)
    }

    /**
     * Fallback lookup using the alternative path config. Unlike setAdView, it runs
     * resolveVideoMode on the whole result, not on its creative object.
     */
    private fun buildAlternativeJson(view: Any?) {
        adJson = AdDataParser.findJson(
            AdObjectType.PANGLE_JSON_BANNER_DATA_ALTERNATIVE, view,
            config.alternativeData.me, config.alternativeData.keys, config.alternativeData.md
        )
        resolveVideoMode(adJson)
    }

    private fun buildJson(view: Any?): JSONObject? = AdDataParser.findJson(
        AdObjectType.PANGLE_JSON_BANNER_DATA, view,
        config.data.me, config.data.keys, config.data.md
    )

    /**
     * Rebuilds a payload from the bid response. The AdSlot's bidAdm is parsed as JSON and its
     * message field is decrypted. The plain text is parsed, and the first entry of the array named
     * by config.dataSecond.key is wrapped as {"creative": ...}, which is the shape the rest of the
     * class reads.
     */
    private fun decryptJson(view: Any?): JSONObject? = runSafely {
        // Both classes come from the optional Pangle SDK; checking that they load first avoids
        // class-loading errors when the SDK is absent.
        if (AdUtils.isClassLoadable("com.bytedance.sdk.openadsdk.AdSlot").not()) return@runSafely null
        if (AdUtils.isClassLoadable("com.bytedance.sdk.component.embedapplog.PangleEncryptManager").not()) return@runSafely null
        val adSlot = ReflectionSearch.findInstanceOrNull(AdSlot::class.java, view, 0)
        val bidAdm = adSlot?.bidAdm
        // No bid response means there is nothing to decrypt.
        if (bidAdm.isNullOrBlank()) return@runSafely null
        val messageJson = JSONObject(bidAdm)
        val encryptedMessage = messageJson.optString("message")
        val decrypted = PangleEncryptManager.decryptType4(encryptedMessage)
        // Throws when the decrypted value is not a String; runSafely handles that.
        val planJson = decrypted.second as String
        if (planJson.isNullOrBlank()) return@runSafely null
        val creativePlanJson = JSONObject(planJson)
        val creativeList = creativePlanJson.optJSONArray(config.dataSecond.key)
        // Only the first creative is kept; a missing or empty array ends the call with null.
        val creative = creativeList?.optJSONObject(0) ?: return@runSafely null
        JSONObject().apply { put("creative", creative) }
    }

    /**
     * Copies a target URL to the top level of adJson. A target_url inside the creative's
     * dynamic_creative JSON string wins; otherwise the app object's download_url is used. Because
     * optString returns an empty string for an absent key, a missing dynamic_creative makes
     * JSONObject("") throw, and runSafely handles that.
     */
    private fun extractTargetUrl() = runSafely {
        adJson?.let { json ->
            val creativeJson = json.optJSONObject("creative")
            val dynamicCreativeUrl = creativeJson?.optString("dynamic_creative")
            dynamicCreativeUrl?.let { dynamicCreative ->
                val url = JSONObject(dynamicCreative).optString("target_url")
                if (url.isNullOrBlank()) {
                    json.findJsonValue<JSONObject>("app")?.let { appJson ->
                        appJson.optString("download_url")?.let {
                            json.put("target_url", it)
                            it
                        }
                    }
                } else {
                    json.put("target_url", url)
                }
            }
        }
    }

    /**
     * Marks the ad as video when the image_mode is one that FullScreenActivityRegistry supports. A
     * null input becomes -1 and a missing key becomes optInt's default of 0 before the check. The
     * method never resets the fields to their non-video defaults.
     */
    private fun resolveVideoMode(jsonData: JSONObject?) {
        val creativeJson = jsonData
        runSafely {
            val mediaMode = creativeJson?.optInt("image_mode") ?: -1
            if (FullScreenActivityRegistry.isSupportedImageMode(mediaMode)) {
                mediaType = CreativeType.VIDEO
                adType = AdType2.UNIFIED_NATIVE_AD_WITH_VIDEO
            }
        }
    }

    override fun setAdView(adView: WeakReference<Any>) {
        if (adView.get() == null) return
        val weakAdView = adView.get()
        // Runs only while the id or the payload is still missing, so once both are found, later
        // calls do nothing.
        if (creativeId.isNullOrBlank() || adJson == null) {
            weakAdView?.let { it ->
                if (it is WebView) return
                adJson = buildJson(it)
                // The decrypted bid payload is tried only when the config lookup found nothing.
                if (adJson == null) adJson = decryptJson(it)
                extractTargetUrl()
                // The creative object is checked here, whereas buildAlternativeJson checks the
                // whole result.
                resolveVideoMode(adJson?.optJSONObject("creative"))
                // This runs after the URL step, so a payload that only the alternative lookup
                // finds gets no top-level target_url.
                if (adJson == null) buildAlternativeJson(it)
                val creativeIdJson = AdDataParser.findJson(
                    AdObjectType.PANGLE_JSON_BANNER_CREATIVE_ID, it,
                    config.creativeId.me, config.creativeId.keys, config.creativeId.md
                )
                // Reads the id under config.creativeId.value. An absent JSON or an absent key both
                // give an empty id, so the lookup can run again on a later call.
                creativeId = creativeIdJson?.optString(config.creativeId.value, "") ?: ""
            }
        }
    }
}
