package app.analytics

/**
 * 事件Key定义（类型安全）
 */
sealed class AbEventKey(val value: String, val description: String = "")
