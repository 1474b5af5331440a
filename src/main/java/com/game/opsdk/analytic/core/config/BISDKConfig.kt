package com.game.opsdk.analytic.core.config

import com.game.opsdk.analytic.core.adapter.AdapterConfig

/**
 * BISDK配置类
 * 用于配置SDK的行为参数
 */
data class BISDKConfig(
    val uploadConfig: UploadConfig = UploadConfig(),
    val enableDatabase: Boolean = true,
    val enableMemoryCache: Boolean = true,
    val maxMemoryCacheSize: Int = 500,
    val databaseRetentionDays: Int = 7,
    val adapterConfig: AdapterConfig
)
