/*
 * Holds a server reply as a mutable envelope. Gson fills it from the keys code, msg, data, etag,
 * message, description and timestamp, and the parsers also build it through the companion
 * factories. code starts at -1, so an instance whose code is never set is neither ok nor success.
 * isFailure is true only when code is neither 0 nor 200.
 */
package com.game.opsdk.network.response

import com.google.gson.annotations.SerializedName

/**
 * 统一API响应结果类
 * 数据解析统一使用Gson
 */
open class ApiResult<T> {
    
    @SerializedName("code")
    var code: Int = -1  // 默认错误码
    
    @SerializedName("msg")
    var msg: String? = null
    
    /**
     * data is typed T only at compile time. When Gson fills an ApiResult through
     * ApiResult::class.java, data holds Gson's generic maps, lists, doubles or strings until
     * JsonResponseParser re-reads it.
     */
    @SerializedName("data")
    var data: T? = null
    
    @SerializedName("etag")
    var etag: String? = null
    
    /**
     * message is a separate key from msg, and errorMessage reads only msg, so a reply that fills
     * only message still yields "Unknown error".
     */
    @SerializedName("message")
    var message: String? = null
    
    @SerializedName("description")
    var description: String? = null
    
    @SerializedName("timestamp")
    var timestamp: String? = null
    
    /**
     * 无参构造函数
     */
    constructor()
    
    /**
     * The error codes are fixed: networkError -1 (the same as the default), parseError -2,
     * timeoutError -3 and unknownError -999. failure stores whatever code the caller passes, such
     * as an HTTP status.
     */
    companion object {
        /**
         * 创建成功结果
         */
        fun <T> success(data: T, msg: String = "Success"): ApiResult<T> {
            // Success here means code 0, so isOk is true while isSuccess, which tests code 200, is
            // false; isFailure is false.
            return ApiResult<T>().apply {
                this.code = 0
                this.msg = msg
                this.data = data
            }
        }
        
        /**
         * 创建失败结果
         */
        fun <T> failure(code: Int, msg: String): ApiResult<T> {
            return ApiResult<T>().apply {
                this.code = code
                this.msg = msg
            }
        }
        
        /**
         * 创建网络错误结果
         */
        fun <T> networkError(msg: String = "Network error"): ApiResult<T> {
            return ApiResult<T>().apply {
                this.code = -1
                this.msg = msg
            }
        }
        
        /**
         * 创建超时错误结果
         */
        fun <T> timeoutError(msg: String = "Timeout error"): ApiResult<T> {
            return ApiResult<T>().apply {
                this.code = -3
                this.msg = msg
            }
        }
        
        /**
         * 创建解析错误结果
         */
        fun <T> parseError(msg: String = "Parse error"): ApiResult<T> {
            return ApiResult<T>().apply {
                this.code = -2
                this.msg = msg
            }
        }
        
        /**
         * 创建未知错误结果
         */
        fun <T> unknownError(msg: String = "Unknown error"): ApiResult<T> {
            return ApiResult<T>().apply {
                this.code = -999
                this.msg = msg
            }
        }
    }
    
    /**
     * 判断是否成功
     * code == 0
     */
    val isOk: Boolean
        get() = code == 0
    
    /**
     * 判断是否成功
     * code == 200
     */
    val isSuccess: Boolean
        get() = code == 200
    
    /**
     * 判断是否失败：code 既不是 200 也不是 0
     */
    val isFailure: Boolean
        get() = !isSuccess && !isOk
    
    /**
     * 获取错误信息
     */
    val errorMessage: String
        get() = msg ?: "Unknown error"
    
    /**
     * description and timestamp are left out of this text.
     */
    override fun toString(): String {
        return "ApiResult{code='$code', msg='$msg', data=$data, etag=$etag, message=$message}"
    }
}
