package app.analytics.bisdk

/**
 * 广告配置数据类
 *
 * 用于存储从 base 模块读取的广告配置信息
 */
data class AbConfig @JvmOverloads constructor(
    // 正式广告位ID
    val appId: String? = null,
    // 测试广告位ID
    val targetAppId: String? = null,
    // 是否为广告Debug模式
    private val abDebug: Boolean = false,
    // 是否开启Debug广告位
    private val enableDebug: Boolean = false,
    // 渠道名（默认 "GooglePlay"）
    val channel: String = "GooglePlay"
) {

    /**
     * The flags stay private constructor parameters and are exposed only through these read-only
     * getters, so a copy is the only way to change them.
     */
    val isAbDebug: Boolean
        get() = abDebug

    val isEnableDebug: Boolean
        get() = enableDebug

    // The A/B API host of the current mode.
    val abHostHttp: String
        get() = if (abDebug) AbConstants.TEST_BASE_URL else AbConstants.PRODUCTION_BASE_URL
}
