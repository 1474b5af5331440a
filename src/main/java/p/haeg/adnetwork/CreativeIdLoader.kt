/*
 * Reads a creative id out of an ad view. The network config's cid descriptor drives a JSON search
 * of the view, and the id comes from info.metadata.raw_ad_creative_id. The md value is always
 * resolved with AdSdk.ADCOLONY and the loader's format. Only getName exposes the id, and destroy
 * and release do nothing, so the last id stays until a later search replaces it.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class CreativeIdLoader(
    private val adFormat: AdFormat,
    private val config: NetworkConfigSet,
    private val cidReflectionId: AdObjectType,
) : BaseAdInfo<Any>() {

    private var creativeId: String? = null

    override fun setAdView(adView: WeakReference<Any>) {
        config.getCidConfig()?.let { cidDescriptor ->
            AdDataParser.findJson(
                cidReflectionId,
                adView.get(),
                cidDescriptor.me,
                cidDescriptor.keys,
                cidDescriptor.getActualMd(AdSdk.ADCOLONY, adFormat)
            )?.let { json: JSONObject ->
                // The creative id is only updated when the info/metadata path exists
                json.optJSONObject("info")?.optJSONObject("metadata")?.let { metadata ->
                    creativeId = metadata.optString("raw_ad_creative_id")
                }
            }
        }
    }

    override fun getData() = null
    override fun getRefData() = null
    override fun getName() = creativeId ?: ""
    override fun getFormat() = CreativeType.UNKNOWN

    override fun destroy() {}
    override fun release() {}
}
