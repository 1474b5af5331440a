/*
 * Pulls a creative id out of an AdColony rewarded ad object. AdDataParser locates a JSON payload
 * using the reflection id and the CID config's settings, and the id is read from
 * info.metadata.raw_ad_creative_id. setAdView fills creativeId, and getName returns it.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

class CreativeIdExtractor(
    reflectionId: AdObjectType,
    private val config: AdColonyRewardedAdapter,
) : BaseAdInfo<Any>() {

    private val reflectionId: AdObjectType

    /**
     * Empty until setAdView finds an id; while it is blank, each setAdView call with a live ad
     * searches again.
     */
    private var creativeId: String = ""

    private var isVideo: Boolean = false

    /**
     * Only release writes this field, setting it to null; getData returns it as is.
     */
    private var adData: String? = null

    init {
        this.reflectionId = reflectionId
    }

    override fun setAdView(adNetworkView: WeakReference<Any>) {
        val ad = adNetworkView.get()

        var cid: JSONObject?
        if (ad != null && (creativeId.isBlank() || adData == null)) {
            // The CID config supplies the search settings, the keys and the AdColony rewarded
            // value passed to the finder.
            cid = AdDataParser.findJson(
                reflectionId,
                ad,
                config.getCidConfig().getMe(),
                config.getCidConfig().getKeys(),
                config.getCidConfig().getActualMd(AdSdk.ADCOLONY, AdFormat.REWARDED)
            )
            // Each level is checked because optJSONObject yields null when a key is missing or not
            // an object. A missing level leaves creativeId unchanged.
            if (cid != null) {
                cid = cid.optJSONObject("info")

                if (cid != null) {
                    cid = cid.optJSONObject("metadata")

                    if (cid != null) {
                        // A missing key stores an empty string, so a later call with a live ad
                        // searches again.
                        val value = cid.optString("raw_ad_creative_id", "")
                        creativeId = value
                    }
                }
            }
        }
    }

    override fun getName(): String =
        creativeId

    override fun getFormat(): CreativeType =
        if (isVideo) CreativeType.VIDEO else CreativeType.NORMAL

    override fun destroy() = Unit

    override fun release() {
        adData = null
    }

    override fun getRefData(): AdType2? =
        null

    override fun getData(): String? =
        adData
}
