/*
 * Fixed string names for user attributes such as versions, install date, country, device details
 * and campaign data; the object holds only constants and no state.
 */
package app.analytics.bisdk

/**
 * 用户属性键
 */
object UserPropertyKeys {
    /**
     * These are const vals, so each string is inlined where used; changing one changes that key at
     * every use site after recompiling.
     */
    const val installVersion = "install_version"           // 首次安装app版本号
    const val appVersion = "app_version"       // app版本号
    const val installDate = "install_date"        // 首次安装该app的本地/当地日期
    const val country = "country"             // 国家
    const val deviceType = "device_type"         // 设备类型
    const val deviceMemory = "device_memory"       // 设备内存
    const val deviceResolutionType = "device_resolution_type"   // 设备分辨率类型
    const val localLivingDay = "local_living_day"    // 手机当地自然日
    const val osVersion = "os_version"          // Android操作系统版本号
    const val mediaChannel = "media_channel"       // 投放渠道(如facebook、google等)
    const val campaignId = "campaign_id"         // 投放系列id
    const val hasAdvertisingId = "has_advertising_id" // 是否拥有广告ID
    const val userTags = "user_tags"          // 用户标签
}
