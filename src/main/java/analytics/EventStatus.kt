/*
 * Codes differ from ordinals: FAILED has ordinal 2 but code 3, so storage must use the code.
 */
package analytics

/**
 * 事件上传状态；code 为数据库 uploadStatus 列的取值（0 未上传，1 已上传，3/4 失败与重试）
 */
enum class EventStatus(val code: Int) {
    PENDING(0),
    SUCCESS(1),
    FAILED(3),
    RETRYING(4)
}
