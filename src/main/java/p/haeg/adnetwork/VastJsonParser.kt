package p.haeg.adnetwork

import android.util.Base64
import com.mibefen.sdk.engine.adformat.AdDataType
import org.json.JSONObject

interface VastJsonParser {
    /**
     * Finds the entry of the bid response that matches the configured keys and returns its tag,
     * Base64-decoded when possible and unchanged otherwise, typed VAST. While no tag has been found,
     * the whole response is kept as JSON.
     */
    fun parseVast(data: String, cfg: RewardedConfig2): YandexExtractionResult {
        return try {
            var vastType = AdDataType.UNKNOWN
            val (containerKey, containerIdentifierKey) =
                cfg.vastConfig.reg?.split(":") ?: listOf("", "")
            val (childContainerKey, childContainerIdentifierKey) =
                cfg.vastConfig.rawCidRawData?.split(":") ?: listOf("", "")
            val bidsArray = JSONObject(data).optJSONObject(cfg.data.reg)
                ?.optJSONArray(cfg.data.key)
            val vastObject =
                bidsArray?.optJSONObject(cfg.data.ml.toInt())
            val vastTagId = vastObject?.optString("id").orEmpty()

            var parsedVast: JSONObject? = null
            var rawVast: String? = null
            val vastWrappedString = vastObject?.optJSONArray(cfg.data.rawCidRawData)

            if (vastWrappedString != null) {
                for (i in 0 until vastWrappedString.length()) {
                    try {
                        val vastTypeObject = vastWrappedString.optJSONObject(i)
                        // An entry matches when its childContainerKey field equals containerKey.
                        if (vastTypeObject != null && vastTypeObject.optString(childContainerKey) == containerKey) {
                            val encodedVast =
                                vastTypeObject.optJSONObject(childContainerIdentifierKey)
                                    ?.optJSONObject(containerIdentifierKey)
                                    ?.optString(cfg.vastConfig.key)
                            val maybeBase64 =
                                if (encodedVast.isNullOrBlank()) vastTypeObject.optJSONObject(
                                    childContainerIdentifierKey
                                )
                                    ?.optJSONObject(containerIdentifierKey)
                                    ?.optString(cfg.vastConfig.key)
                                else encodedVast

                            // Text that is not valid Base64 is kept as it is.
                            rawVast = try {
                                Base64.decode(maybeBase64, Base64.DEFAULT).decodeToString()
                            } catch (_: IllegalArgumentException) {
                                maybeBase64
                            }
                            vastType = AdDataType.VAST
                            // A match skips the JSON fallback below for this entry.
                            continue
                        }
                    } catch (ignore: Exception) {
                        MibeFenLog.ignore(ignore)
                    }
                    // While no tag has been found, each entry that does not match stores the whole
                    // response as JSON. A later match sets rawVast and the VAST type, and leaves
                    // the JSON object in place.
                    if (rawVast == null) {
                        vastType = AdDataType.JSON
                        parsedVast = JSONObject(data)
                    }
                }
            }

            YandexExtractionResult(
                parsedVast,
                null,
                rawVast,
                null,
                vastType,
                vastTagId
            )
        } catch (ignore: Exception) {
            MibeFenLog.ignore(ignore)
            // Any failure gives an empty result.
            YandexExtractionResult(null)
        }
    }
}
