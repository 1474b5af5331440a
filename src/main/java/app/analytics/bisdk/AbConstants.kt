/*
 * Holds the A/B module's fixed settings: server bases and config paths, cache durations, storage
 * key names and asset file names. Its one piece of state is a test-mode flag, which only chooses
 * the value cacheDuration returns; AbConfig picks its host from its own abDebug flag instead.
 */
package app.analytics.bisdk

import com.game.opsdk.utils.log.OpLogUtil

/**
 * AB SDK 常量配置
 */
object AbConstants {
    // HTTP 请求基础地址
    /**
     * 正式环境 url
     */
    const val PRODUCTION_BASE_URL: String = "http://127.0.0.1:18080/"

    /**
     * 测试环境 url
     */
    const val TEST_BASE_URL: String = "http://127.0.0.1:18080/"

    /**
     * 测试 路径
     */
    const val TEST_CONFIG_PATH: String = "ab/v1.0/sdk/config/test"

    /**
     * 正式路径
     */
    const val CONFIG_PATH: String = "ab/v1.0/sdk/config"

    /**
     * 版本配置
     */
    const val VERSION_PATH: String = "/version"

    // ============== 缓存时间配置 ==============
    // 正式环境默认缓存时间：120 分钟
    const val RELEASE_CACHE_DURATION_MS: Long = 120 * 60 * 1000L

    // 测试模式默认缓存时间：3 分钟
    const val TEST_CACHE_DURATION_MS: Long = 3 * 60 * 1000L
    /**
     * Starts false, so cacheDuration yields the release value until setTestMode(true) is called;
     * the flag is process-wide because the object is a singleton.
     */
    private var testMode: Boolean = false

    fun setTestMode(enabled: Boolean) {
        testMode = enabled
    }

    fun isTestMode(): Boolean = testMode

    /**
     * Computed and logged on every read: in test mode 3 × 60 × 1000 = 180,000 ms, otherwise 120 ×
     * 60 × 1000 = 7,200,000 ms.
     */
    val cacheDuration: Long
        /**
         * 获取缓存时间（根据当前模式）
         *
         * @return 缓存时间（毫秒）
         */
        get() {
            if (testMode) {
                OpLogUtil.debug("测试模式，缓存时间设置为 3 分钟")
                return TEST_CACHE_DURATION_MS
            }
            OpLogUtil.debug("正式模式，缓存时间设置为 120 分钟")
            return RELEASE_CACHE_DURATION_MS
        }

    const val REQUEST_CONFIG_KEY: String = "opsdk_ab_request_config"
    const val REQUEST_ETAG_KEY: String = "opsdk_ab_request_etag"
    const val GROUP_ID_KEY: String = "opsdk_ab_group_id"
    /**
     * The same name is written as a literal in AbConfigReader.readConfigResponse, so the two must
     * change together.
     */
    const val AB_CONFIG_FILE: String = "op_sdk_ab_config.json"
    const val LAYER_CONFIG_FILE: String = "op_sdk_ab_layer_config.json"
    const val PARAM_CONFIG_FILE: String = "op_sdk_ab_param_config.json"
    const val EXAMPLE_CONFIG_FILE: String = "op_sdk_ab_example_config.json"
    const val VERSION_CONFIG_FILE: String = "op_sdk_ab_version_config.json"
    const val LAST_VERSION_KEY: String = "opsdk_ab_last_version"
    const val HTTP_VERSION_KEY: String = "opsdk_ab_http_version"
    const val HTTP_DATA_CONTENT_KEY: String = "opsdk_ab_http_data_content"
    const val ASSETS_CACHE_VERSION_KEY: String = "opsdk_ab_assets_cache_version"
    const val PARAMETER_RESULT_CACHE_KEY: String = "opsdk_ab_parameter_result_cache"

    /**
     * 染色标签缓存
     */
    const val DYEING_TAGS_KEY: String = "opsdk_ab_dyeing_tags"

    /**
     * AB系统 参数化处理是否完成标志字段
     */
    const val PARAMETER_PROCESSING_COMPLETED_KEY: String = "opsdk_ab_parameter_processing_completed"
}
