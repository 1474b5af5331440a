package app.analytics

/**
 * 事件Key定义（类型安全）
 */
abstract class AbEventKey(val value: String, val description: String = "")
