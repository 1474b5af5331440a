package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import org.json.JSONObject

/**
 * Every field defaults to null or UNKNOWN.
 */
data class YandexExtractionResult(
    val json: JSONObject? = null,
    val tag: String? = null,
    val vast: String? = null,
    val adMediaType: CreativeType? = CreativeType.UNKNOWN,
    val adDataType: AdDataType = AdDataType.UNKNOWN,
    val creativeId: String? = null
)
