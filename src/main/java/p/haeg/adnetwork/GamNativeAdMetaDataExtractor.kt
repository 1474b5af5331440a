/*
 * Extracts metadata from a GAM native ad. The constructor loads a NativeAdConfig2 from
 * AdSdkManager2. setAdView uses that config to locate a JSON object in the ad view through
 * AdDataParser.findJson, classifies the creative as video or normal from that JSON, and pulls an
 * identifier out of the view with the config's regex. getData, getName and getRefData expose the
 * JSON, the identifier and the ad type. setAdView acts once, returning early while JSON is held;
 * release clears the state and destroy reloads the config.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class GamNativeAdMetaDataExtractor(
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val admobGamNativeAdReflectionIds: AdmobGamNativeAdReflectionIds
) : BaseAdInfo<Any>() {

    private var nativeConfig: NativeAdConfig2? = null
    private var adData: JSONObject? = null
    private var extractedValue: String? = null

    private var nativeAdType = CreativeType.UNKNOWN


    init {
        loadNativeConfig()
    }

    /**
     * With several "=" signs, only the text between the first and second is kept, so "a=b=c"
     * yields "b". Without a config the result is null.
     */
    private fun extractValue(str: String): String? {
        // Takes the first regex match and returns the part after its first "=". For example,
        // "id=42" yields "42". A match with no "=" or an empty value yields null.
        return nativeConfig?.cidConfig?.let { cidConfig ->
            cidConfig.reg.toRegex().find(str)?.groupValues?.get(0)?.split("=")
                ?.dropLastWhile { it.isEmpty() }?.getOrNull(1)
        }
    }

    private fun tryExtractValue(objectToSearchIn: Any?) {
        // Runs only while no value is stored. A failed match stores "", which still counts as
        // empty, so a later call searches again.
        if (extractedValue.isNullOrEmpty()) {
            nativeConfig?.getCid(
                objectToSearchIn,
                mediationSdk,
                adFormat
            )?.let { s ->
                extractedValue = extractValue(s)
                    ?: ""
            }
        }
    }

    override fun getName(): String {
        return extractedValue.orEmpty()
    }

    override fun getRefData(): AdType2 {
        // VIDEO appears only after fetchJsonData found a "video" object holding "vast_xml". The
        // initial UNKNOWN also maps to the plain native type.
        return when (nativeAdType) {
            CreativeType.VIDEO -> AdType2.UNIFIED_NATIVE_AD_WITH_VIDEO
            else -> AdType2.UNIFIED_NATIVE_AD
        }
    }

    override fun release() {
        adData = null
        extractedValue = null
        nativeConfig = null
    }

    private fun fetchJsonData(): JSONObject? {
        // Sets nativeAdType as a side effect, and setAdView ignores the return value. For example,
        // {"video":{"vast_xml":…}} gives VIDEO, while {"video":"x"} has no object under "video"
        // and gives NORMAL.
        return runSafely {
            adData?.let { result ->
                nativeAdType =
                    if (result.has("video")) {
                        val video =
                            result.optJSONObject("video")
                        if (video != null && video.has("vast_xml")) {
                            CreativeType.VIDEO
                        } else {
                            CreativeType.NORMAL
                        }
                    } else {
                        CreativeType.NORMAL
                    }
                result
            }
        }
    }

    override fun getData(): JSONObject? {
        return adData
    }

    private fun loadNativeConfig() {
        // A plain cast, so a null or differently typed entry for GAM native throws here, during
        // construction or destroy.
        nativeConfig = AdSdkManager2.getDefaultInstance()
            .getAdapterObject(AdSdk.GAM, AdFormat.NATIVE) as NativeAdConfig2
    }

    override fun setAdView(adView: WeakReference<Any>) {
        // This early return makes the extraction one-shot per instance until release clears
        // adData.
        if (adData != null) {
            return
        }
        // With no config, actualMe is null and adData stays null, so the type stays UNKNOWN and no
        // value is extracted.
        val actualMe = nativeConfig
            ?.details?.getActualMd(mediationSdk, adFormat)
        nativeConfig?.let {
            adData = AdDataParser.findJson(
                admobGamNativeAdReflectionIds.jsonReflectionId,
                adView.get(),
                it.details.me,
                it.details.keys,
                actualMe
            )
        }
        // Classification needs the JSON found above. The identifier search then scans the raw
        // view, not the JSON.
        fetchJsonData()
        tryExtractValue(adView.get())
    }

    override fun getAdDataType(): AdDataType {
        return AdDataType.JSON
    }

    override fun destroy() {
        // Reloads instead of clearing, so nativeConfig is present again even after release.
        loadNativeConfig()
    }
}
