/*
 * Models one ad revenue event with Gson field names, built from an AppLovin MAX ad and flattened
 * for event trackers. fromMaxAd copies revenue, network, placement and creative from the MaxAd,
 * wrapping each optional read in try/catch with a fallback, and leaves placement, event type and
 * extras null. toMap then omits every null field, always writes the timestamp, and merges extra
 * params last.
 */
package com.game.opsdk.ad.model

import com.applovin.mediation.MaxAd
import com.google.gson.annotations.SerializedName

/**
 * 广告事件数据模型
 */
data class AdEvent(
    @SerializedName("ad_type")
    val adType: String? = null,                    // 广告类型 (banner/interstitial/rewarded/native/mrec)
    @SerializedName("ad_unit_id")
    val adUnitId: String? = null,                  // 广告单元ID
    @SerializedName("secondary_ad_unit_id")
    val secondaryAdUnitId: String? = null,         // 二级广告单元ID（creativeId）
    @SerializedName("secondary_network")
    val secondaryNetwork: String? = null,          // 二级广告网络（网络 Placement / networkPlacement）
    @SerializedName("ad_value")
    val adValue: Double? = null,                   // 广告价值
    @SerializedName("ad_currency")
    val adCurrency: String? = null,                // 货币类型
    @SerializedName("ad_network")
    val adNetwork: String? = null,                 // 广告网络
    @SerializedName("ad_format")
    val adFormat: String? = null,                  // 广告格式 (banner/interstitial/rewarded/native/mrec)
    @SerializedName("ad_placement")
    val adPlacement: String? = null,               // 广告位置
    @SerializedName("event_type")
    val eventType: String? = null,                 // 事件类型
    @SerializedName("event_timestamp")
    val eventTimestamp: Long = System.currentTimeMillis(),  // 事件时间戳
    @SerializedName("extra_params")
    val extraParams: Map<String, Any>? = null      // 额外参数
) {
    /**
     * 转换为Map供事件追踪器使用
     */
    fun toMap(): Map<String, Any> {
        // Keys match the @SerializedName names, so the map and the JSON form use the same field
        // names.
        val map = mutableMapOf<String, Any>()
        // Null fields are skipped rather than stored, since the map's values are non-null Any.
        adType?.let { map["ad_type"] = it }
        adUnitId?.let { map["ad_unit_id"] = it }
        secondaryAdUnitId?.let { map["secondary_ad_unit_id"] = it }
        secondaryNetwork?.let { map["secondary_network"] = it }
        adValue?.let { map["ad_value"] = it }
        adCurrency?.let { map["ad_currency"] = it }
        adNetwork?.let { map["ad_network"] = it }
        adPlacement?.let { map["ad_placement"] = it }
        adFormat?.let { map["ad_format"] = it }
        eventType?.let { map["event_type"] = it }
        // The timestamp is non-null and always present; it defaults to the moment the event object
        // was created.
        map["event_timestamp"] = eventTimestamp
        // Extras go in last, so an extra key such as "ad_type" overwrites the value set above.
        extraParams?.let { map.putAll(it) }
        return map
    }

    companion object {
        /**
         * 从MaxAd对象创建AdEvent
         */
        fun fromMaxAd(adType: String, adUnitId: String, ad: com.applovin.mediation.MaxAd, defaultCurrency: String = "USD"): AdEvent {
            // 从MaxAd对象提取数据
            val adValue = ad.revenue
            // 读取MAX暴露的货币字段；失败时回退默认
            val adCurrency = try { ad.getAdValue(defaultCurrency) ?: defaultCurrency } catch (e: Exception) { defaultCurrency }
            val adNetwork = ad.networkName
            // A failed placement or creative read gives null; a null placement is later replaced
            // by the network name.
            val secondaryNetwork = try { ad.networkPlacement } catch (e: Exception) { null }
            val secondaryAdUnitId = try { ad.creativeId } catch (e: Exception) { null }

            // 使用传入的adType参数
            val finalAdType = adType

            // 获取广告格式
            val adFormat = try {
                // Known MAX format names map to fixed strings, e.g. "REWARDED_VIDEO" becomes
                // "rewarded"; any other name is lowercased, and a null format or name falls back
                // to adType.
                ad.format?.displayName?.let { formatDisplayName ->
                    // 根据Max广告格式映射到标准格式，然后返回字符串
                    when (formatDisplayName) {
                        "BANNER" -> "banner"
                        "INTERSTITIAL" -> "interstitial"
                        "REWARDED" -> "rewarded"
                        "REWARDED_VIDEO" -> "rewarded"
                        "REWARDED_INTER" -> "rewarded_interstitial"
                        "MREC" -> "mrec"
                        "NATIVE" -> "native"
                        else -> formatDisplayName.lowercase()
                    }
                } ?: adType
            } catch (e: Exception) {
                // Any exception while reading the format also falls back to the caller's adType.
                adType
            }

            // Placement, event type and extras are left null here, and the timestamp is the time
            // this call runs.
            return AdEvent(
                adType = finalAdType,
                adUnitId = adUnitId,
                secondaryAdUnitId = secondaryAdUnitId,
                secondaryNetwork = secondaryNetwork ?: adNetwork,
                adValue = adValue,
                adCurrency = adCurrency,
                adNetwork = adNetwork,
                adFormat = adFormat,
                adPlacement = null,
                eventType = null,
                eventTimestamp = System.currentTimeMillis(),
                extraParams = null
            )
        }
    }
}
