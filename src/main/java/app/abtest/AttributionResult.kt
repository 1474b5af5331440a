/*
 * b and label both return sdkName; a holds the lowercase config value.
 */
package app.abtest

/**
 * 归因方案：a 为配置中的类型值（小写），sdkName 为显示名
 */
enum class AttributionResult(val a: String, @JvmField val sdkName: String) {
    APPSFLYER("appsflyer", "AppsFlyer"),
    ADJUST("adjust", "Adjust");

    val b: String get() = sdkName
    val label: String get() = sdkName
}
