package upload

/**
 * 上报调度常量
 */
internal object EventConfig {
    /** 批量调度器每个 flushIntervalMs 内检查的次数 */
    const val BATCH_CHECK_INTERVAL_DIVISOR = 6
}
