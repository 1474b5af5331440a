package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import org.json.JSONObject

/**
 * Only json is required; every other field defaults to null or UNKNOWN.
 */
internal data class YandexExtractionResult(
    val json: JSONObject?,
    val tag: String? = null,
    val vast: String? = null,
    val adMediaType: CreativeType = CreativeType.UNKNOWN,
    val adDataType: AdDataType = AdDataType.UNKNOWN,
    val creativeID: String? = null
)
