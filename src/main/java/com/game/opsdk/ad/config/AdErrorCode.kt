/*
 * Defines ad error codes as strings and maps each to a Chinese description. Codes are grouped by
 * sign and range: non-negative codes are for configuration. Negative four-digit blocks cover init
 * (-1xxx), request (-3xxx), load (-4xxx), show (-5xxx) and network (-6xxx), with -1 for unknown or
 * general errors. getDescription matches codes by exact string equality.
 */
package com.game.opsdk.ad.config

/**
 * 广告相关错误码定义
 * 
 * 错误码规则：
 * - 负数错误码表示广告相关错误
 * - 0 及正数错误码表示配置相关错误
 */
object AdErrorCode {
    
    /**
     * 配置相关错误码
     */
    const val CONFIG_UPDATE_ERROR = "0"           // 配置更新错误
    /**
     * "0" is an error code here, not a success value.
     */
    const val CONFIG_NOT_FOUND = "1"              // 配置未找到
    const val CONFIG_INVALID = "2"                 // 配置无效
    
    /**
     * 广告初始化相关错误码
     */
    const val INIT_CONFIG_READ_FAILED = "-1001"   // 读取配置失败
    const val INIT_FAILED = "-1002"               // 初始化失败
    const val INIT_NOT_INITIALIZED = "-1003"      // SDK 未初始化
    
    /**
     * 广告请求相关错误码
     */
    const val AD_REQUEST_FAILED = "-3001"         // 广告请求失败
    const val AD_REQUEST_TIMEOUT = "-3002"        // 广告请求超时
    const val AD_REQUEST_INVALID_PARAMS = "-3003" // 广告请求参数无效
    const val AD_UNIT_ID_NOT_FOUND = "-3004"      // 广告位 ID 未找到
    
    /**
     * 广告加载相关错误码
     */
    const val AD_LOAD_FAILED = "-4001"            // 广告加载失败
    const val AD_LOAD_TIMEOUT = "-4002"            // 广告加载超时
    const val AD_LOAD_NO_FILL = "-4003"            // 广告无填充
    
    /**
     * 广告展示相关错误码
     */
    const val AD_SHOW_FAILED = "-5001"           // 广告展示失败
    const val AD_SHOW_NOT_READY = "-5002"          // 广告未准备好
    const val AD_SHOW_INVALID_STATE = "-5003"      // 广告状态无效
    
    /**
     * 网络相关错误码
     */
    const val NETWORK_ERROR = "-6001"              // 网络错误
    const val NETWORK_TIMEOUT = "-6002"            // 网络超时
    const val NETWORK_UNAVAILABLE = "-6003"        // 网络不可用
    
    /**
     * 未知错误码
     */
    const val UNKNOWN_ERROR = "-1"                 // 未知错误
    /**
     * Shares the value "-1" with UNKNOWN_ERROR, so the two cannot be told apart and both are
     * described as an unknown error.
     */
    const val GENERAL_ERROR = "-1"                 // 通用错误
    
    /**
     * 获取错误描述
     */
    fun getDescription(errorCode: String): String {
        // Matches the exact string; anything outside the list, such as "-2000" or "-1" with a
        // leading space, returns the generic text with the code appended.
        return when (errorCode) {
            CONFIG_UPDATE_ERROR -> "配置更新错误"
            CONFIG_NOT_FOUND -> "配置未找到"
            CONFIG_INVALID -> "配置无效"
            INIT_CONFIG_READ_FAILED -> "读取配置失败"
            INIT_FAILED -> "初始化失败"
            INIT_NOT_INITIALIZED -> "SDK 未初始化"
            AD_REQUEST_FAILED -> "广告请求失败"
            AD_REQUEST_TIMEOUT -> "广告请求超时"
            AD_REQUEST_INVALID_PARAMS -> "广告请求参数无效"
            AD_UNIT_ID_NOT_FOUND -> "广告位 ID 未找到"
            AD_LOAD_FAILED -> "广告加载失败"
            AD_LOAD_TIMEOUT -> "广告加载超时"
            AD_LOAD_NO_FILL -> "广告无填充"
            AD_SHOW_FAILED -> "广告展示失败"
            AD_SHOW_NOT_READY -> "广告未准备好"
            AD_SHOW_INVALID_STATE -> "广告状态无效"
            NETWORK_ERROR -> "网络错误"
            NETWORK_TIMEOUT -> "网络超时"
            NETWORK_UNAVAILABLE -> "网络不可用"
            UNKNOWN_ERROR -> "未知错误"
            else -> "未知错误码: $errorCode"
        }
    }
}
