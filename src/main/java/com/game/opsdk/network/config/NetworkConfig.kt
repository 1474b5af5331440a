package com.game.opsdk.network.config

import com.game.opsdk.network.interceptor.SignatureInterceptor
import okhttp3.Interceptor

/**
 * 网络配置类
 */
data class NetworkConfig(
    // 基础配置
    val connectTimeout: Long = 15000L,
    val readTimeout: Long = 45000L,
    val writeTimeout: Long = 45000L,

    // 重试配置
    val maxRetries: Int = 3,
    val retryInterval: Long = 1000L,

    // 功能开关
    val enableCompression: Boolean = true,
    val enableLogging: Boolean = false,
    val enableSignature: Boolean = false,
    val enableSignatureLogging: Boolean = false,
    val enableTraffic: Boolean = false,
    val isEncryptedTraffic: Boolean = false,
    val isADTraffic : Boolean = false,

    // 签名配置
    val appId: String = "",
    val appSecret: String = "",
    val signatureAlgorithm: SignatureInterceptor.SignatureAlgorithm = SignatureInterceptor.SignatureAlgorithm.HMAC_SHA256,

    // 自定义配置
    val interceptors: List<Interceptor> = emptyList(),
    val networkInterceptors: List<Interceptor> = emptyList()
)
