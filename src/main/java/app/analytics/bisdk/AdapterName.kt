/*
 * Only the constant names carry meaning; no values or behaviour are attached.
 */
package app.analytics.bisdk

/**
 * 已知的统计适配器名称
 */
enum class AdapterName {
    BISDK,
    FIREBASE
}
