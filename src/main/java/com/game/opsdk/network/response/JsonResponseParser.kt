/*
 * Turns an OkHttp response into an ApiResult<T> using Gson. parse handles the HTTP layer: a
 * non-2xx status becomes a failure carrying that status, and otherwise the body is read once as a
 * string and handed to parseBody. parseBody accepts either the code/msg/data envelope, whose data
 * it re-reads into dataClass or typeToken, or a bare payload, which becomes the data of a code-0
 * success. A read error whose message mentions "closed" on a successful response yields an empty
 * code-200 result instead of an error.
 */
package com.game.opsdk.network.response

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.Response

/**
 * JSON响应解析器
 * 支持直接指定类型或使用TypeToken
 */
class JsonResponseParser<T>(
    private val gson: Gson = Gson(),
    private val dataClass: Class<T>? = null,
    private val typeToken: TypeToken<T>? = null
) : ResponseParser<T> {
    
    override fun parse(response: Response): ApiResult<T> {
        return try {
            // isSuccessful covers codes 200–299. For example, a 404 returns failure(404, reason
            // phrase) and the body is never read.
            if (!response.isSuccessful) {
                return ApiResult.failure(response.code, response.message)
            }
            
            val responseBody = try {
                val body = response.body
                if (body != null) {
                    // string() reads the whole body into memory and consumes it, so parseBody
                    // receives the only copy of the text.
                    body.string() ?: ""
                } else {
                    ""
                }
            } catch (e: IOException) {
                // Only the message text decides here. Any IOException mentioning "closed", in any
                // letter case, is reported with code 200 and null data, so isSuccess is true but
                // isOk is false. Other read errors become parseError (-2).
                if (e.message?.contains("closed", ignoreCase = true) == true) {
                    // 连接关闭错误，返回空成功
                    return ApiResult<T>().apply {
                        code = 200
                        message = "Success"
                        data = null
                    }
                }
                return ApiResult.parseError("Parse error: ${e.message}")
            }
            
            // The status is already 2xx here, and parseBody catches its own exceptions, so its
            // result is what parse returns.
            parseBody(responseBody)
        } catch (e: IOException) {
            // 如果是连接关闭错误，但响应已经成功，返回成功结果
            if (e.message?.contains("closed", ignoreCase = true) == true && response.isSuccessful) {
                return ApiResult<T>().apply {
                    code = 200
                    message = "Success"
                    data = null
                }
            }
            ApiResult.networkError("Network error: ${e.message}")
        } catch (e: Exception) {
            // 如果是连接关闭错误，但响应已经成功，返回成功结果
            if (e.message?.contains("closed", ignoreCase = true) == true && response.isSuccessful) {
                return ApiResult<T>().apply {
                    code = 200
                    message = "Success"
                    data = null
                }
            }
            ApiResult.unknownError("Unknown error: ${e.message}")
        }
    }
    
    override fun parseBody(responseBody: String): ApiResult<T> {
        return try {
            if (responseBody.isBlank()) {
                // An untyped or String parser gets an empty String; any other type gets null data.
                val emptyData: Any? = if (dataClass == null && typeToken == null || dataClass == String::class.java) "" else null
                // Blank includes whitespace-only bodies. The result has code 0 and msg "Empty
                // response". The unchecked cast does not fail here, even when T is non-nullable.
                return ApiResult.success(emptyData as T, "Empty response")
            }
            
            // 首先尝试解析为ApiResult格式（包括{"code":0,"message":"","data":{}}）
            // Only an object with a "code" key is the envelope; any other object is the data itself
            // and takes the branch below.
            val apiResult = (gson.fromJson(responseBody, ApiResult::class.java) as? ApiResult<T>)
                ?.takeIf { JsonParser.parseString(responseBody).asJsonObject.has("code") }
            // A top-level array or primitive makes Gson's fromJson throw before takeIf runs, so it
            // ends in the catch blocks rather than the bare-payload branch. For example, [1,2]
            // contains no "code" text and so gives parseError (-2). A bare null makes fromJson
            // return null, so it skips the envelope branch.
            if (apiResult != null) {
                // 成功解析为ApiResult格式，但需要重新转换data字段的类型
                val newApiResult = ApiResult<T>().apply {
                    this.code = apiResult.code
                    this.msg = apiResult.msg
                    this.etag = apiResult.etag
                    this.message = apiResult.message
                    this.timestamp = apiResult.timestamp
                    
                    // 根据指定的类型重新解析data字段
                    if (apiResult.data != null) {
                        // If conversion fails, the envelope's code and messages are kept and only
                        // data is dropped, so a caller can see a success code with null data.
                        try {
                            // When both dataClass and typeToken are set, dataClass wins, as in the
                            // bare-payload branch below.
                            if (dataClass != null) {
                                // 使用指定的Class类型重新解析data
                                val dataJson = gson.toJson(apiResult.data)
                                this.data = gson.fromJson(dataJson, dataClass)
                            } else if (typeToken != null) {
                                // 使用TypeToken重新解析data
                                val dataJson = gson.toJson(apiResult.data)
                                this.data = gson.fromJson(dataJson, typeToken.type)
                            } else {
                                // 没有指定类型，使用原始data
                                this.data = apiResult.data
                            }
                        } catch (e: Exception) {
                            // 类型转换失败，data置空
                            this.data = null
                        }
                    } else {
                        this.data = null
                    }
                }
                return newApiResult
            }
            
            // 根据提供的参数决定如何解析data字段
            val data: T = when {
                // Reached for an object without the envelope or non-object JSON such as a bare
                // "null". Order: dataClass, then typeToken, else the raw body by unchecked cast.
                dataClass != null -> {
                    // 使用指定的Class类型解析
                    gson.fromJson(responseBody, dataClass)
                }
                typeToken != null -> {
                    // 使用TypeToken解析
                    gson.fromJson(responseBody, typeToken.type)
                }
                else -> {
                    // 默认情况下，将整个响应体作为data返回
                    responseBody as T
                }
            }
            
            // A bare payload always gets code 0, so isOk is true. For example, {"id":1} with
            // dataClass set becomes a success whose data is that object, and a bare null becomes a
            // success with null data.
            ApiResult.success(data, "Success")
        } catch (e: JsonSyntaxException) {
            // 解析失败但内容包含code和200时，用正则提取关键字段
            if (responseBody.contains("\"code\"") && responseBody.contains("200")) {
                // The fallback runs whenever the raw text contains a quoted "code" key and the
                // digits 200 anywhere, not only as the code. For example, the truncated
                // {"code":500,"message":"x200" yields code 500 and message x200.
                try {
                    ApiResult<T>().apply {
                        val codeMatch = Regex("\"code\"\\s*:\\s*(\\d+)").find(responseBody)
                        // Only the first match of each pattern is used. With no digits after a
                        // "code" key, the code defaults to 200; msg stays null, so errorMessage
                        // gives "Unknown error".
                        code = codeMatch?.groupValues?.get(1)?.toIntOrNull() ?: 200
                        // The message and etag patterns need a non-empty quoted value, and each
                        // capture stops at the first quote character inside it.
                        val messageMatch = Regex("\"message\"\\s*:\\s*\"([^\"]+)\"").find(responseBody)
                        if (messageMatch != null) {
                            message = messageMatch.groupValues[1]
                        }
                        val etagMatch = Regex("\"etag\"\\s*:\\s*\"([^\"]+)\"").find(responseBody)
                        if (etagMatch != null) {
                            etag = etagMatch.groupValues[1]
                        }
                        data = null
                    }
                } catch (e2: Exception) {
                    ApiResult.parseError("Parse error: ${e.message}")
                }
            } else {
                ApiResult.parseError("Parse error: ${e.message}")
            }
        } catch (e: Exception) {
            // 解析失败但内容包含code和200时，用正则提取关键字段
            if (responseBody.contains("\"code\"") && responseBody.contains("200")) {
                // This is the same recovery as above, applied to exceptions other than
                // JsonSyntaxException, so both kinds of failure give the same results.
                try {
                    ApiResult<T>().apply {
                        val codeMatch = Regex("\"code\"\\s*:\\s*(\\d+)").find(responseBody)
                        code = codeMatch?.groupValues?.get(1)?.toIntOrNull() ?: 200
                        val messageMatch = Regex("\"message\"\\s*:\\s*\"([^\"]+)\"").find(responseBody)
                        if (messageMatch != null) {
                            message = messageMatch.groupValues[1]
                        }
                        val etagMatch = Regex("\"etag\"\\s*:\\s*\"([^\"]+)\"").find(responseBody)
                        if (etagMatch != null) {
                            etag = etagMatch.groupValues[1]
                        }
                        data = null
                    }
                } catch (e2: Exception) {
                    ApiResult.parseError("Parse error: ${e.message}")
                }
            } else {
                ApiResult.parseError("Parse error: ${e.message}")
            }
        }
    }
}
