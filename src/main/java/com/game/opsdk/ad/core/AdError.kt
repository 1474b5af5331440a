package com.game.opsdk.ad.core

/**
 * 广告错误信息
 *
 * @property code    错误码
 * @property message 错误描述
 * @property cause   底层异常（可选）
 */
data class AdError(
    val code: Int,
    val message: String,
    val cause: Throwable? = null,
)
