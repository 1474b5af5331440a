/*
 * Groups upload settings into two nested value objects, one for real-time sending (retries, retry
 * interval, timeout, concurrency cap) and one for batched sending (batch size, flush interval,
 * wait limit, retries), both enabled by default. Because they are data classes, a single field can
 * be overridden while the rest keep their defaults: BatchConfig(batchSize = 50) still flushes
 * every 30000 ms.
 */
package com.game.opsdk.analytic.core.config

/**
 * 上传配置类
 */
data class UploadConfig(
    val realTimeConfig: RealTimeConfig = RealTimeConfig(),
    val batchConfig: BatchConfig = BatchConfig()
) {
    /**
     * The empty companion object allows extension functions to be declared on
     * UploadConfig.Companion and called as UploadConfig.name().
     */
    companion object

    /**
     * 实时上传配置
     */
    data class RealTimeConfig(
        val enabled: Boolean = true,                    // 是否启用实时上传
        val maxRetries: Int = 3,                       // 最大重试次数
        val retryIntervalMs: Long = 1000L,             // 重试间隔（毫秒）
        val timeoutMs: Long = 5000L,                   // 超时时间（毫秒）
        val maxConcurrentUploads: Int = 10             // 最大并发上传数
    )
    
    /**
     * 批量上传配置
     */
    data class BatchConfig(
        val enabled: Boolean = true,                    // 是否启用批量上传
        val batchSize: Int = 20,                       // 批量大小
        val flushIntervalMs: Long = 30000L,            // 刷新间隔（毫秒，30秒）
        val maxBatchSize: Int = 100,                   // 最大批量大小
        val maxWaitTimeMs: Long = 300000L,             // 最大等待时间（毫秒，5分钟）
        val retryIntervalMs: Long = 30000L,            // 重试间隔（毫秒）
        val maxRetries: Int = 3                        // 最大重试次数
    )
}
