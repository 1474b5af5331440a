/*
 * Holds the fields shared by every AB config event and flattens them into string parameters, which
 * AbEventReporter uses as the base of each event.
 */
package app.analytics

/**
 * 事件上报上下文（通用字段）
 */
data class AbEventContext(
    val appId: String,//应用ID
    val sdkVersionName: String,//SDK版本号
    val reqAddr: String,//请求地址
    val reqIndex: Int = 0,//请求链接的index
    val apiVersion: String = "v3.1",//api版本
    val etag: String = "",//api配置的版本号
) {
    /**
     * 转换为参数Map
     */
    fun toMap(): Map<String, String> {
        return buildMap {
            put("app_id", appId)
            put("sdk_version_name", sdkVersionName)
            put("req_addr", reqAddr)
            // reqIndex is sent as decimal text, so the default 0 becomes "0".
            put("req_index", reqIndex.toString())
            put("api_version", apiVersion)
            put("etag", etag)
        }
    }
}
