/*
 * Routes string-named calls for the "ab" module to OpAbSdk and wraps each outcome in a map. handle
 * picks a branch by method name. The four getters read paramKey and defaultValue, reject missing
 * ones with a message, and put the value OpAbSdk returns under the "success" key. The setters
 * reply {"success": true} once past their checks. Errors inside a handler are logged and become a
 * fallback value or a true reply, and anything escaping a branch is caught by handle itself.
 */
package com.game.sdk.abmodule.handler

import android.app.Application
import com.game.opsdk.core.api.MethodHandler
import com.game.opsdk.utils.log.OpLogUtil
import com.game.sdk.abmodule.OpAbSdk

/**
 * AB 模块的方法处理器
 * 
 * 处理 AB 测试相关的方法调用
 */
class AbMethodHandler : MethodHandler {
    
    companion object {
        private const val TAG = "ABModelTest"
    }
    
    fun setContext(context: Application) {
    }

    /**
     * 获取模块名称
     * 
     * @return 模块名称 "ab"
     */
    override fun getModuleName(): String = "ab"
    
    /**
     * 获取支持的方法列表
     * 
     * @return 支持的方法名称列表
     */
    override fun getSupportedMethods(): List<String> = listOf(
    "getStringValue", 
    "getIntValue", 
    "getFloatValue", 
    "getBooleanValue",
    "setSessionId",
    "setABGroupId",
    "setABKeyValue",
    "setABTestDyeing"
    )


    /**
     * Dispatch is by exact, case-sensitive name. A name not listed yields a failure map rather
     * than an exception, and an exception escaping a branch, such as one from
     * OpAbSdk.setSessionId, becomes {"success": false, "message": ...}.
     */
    override fun handle(method: String, params: Map<String, Any>?): Any? {
        return try {
            when (method) {
                "getStringValue" -> handleGetStringValue(params)
                "getIntValue" -> handleGetIntValue(params)
                "getFloatValue" -> handleGetFloatValue(params)
                "getBooleanValue" -> handleGetBooleanValue(params)
                "setSessionId" -> {
                    // setSessionId ignores params, so its reply is true unless the call throws.
                    OpAbSdk.setSessionId()
                    mapOf("success" to true)
                }
                "setABGroupId" -> handleSetABGroupId(params)
                "setABKeyValue" -> handleSetABKeyValue(params)
                "setABTestDyeing" -> handleSetABTestDyeing(params)
                else -> {
                    OpLogUtil.e(TAG, "未知方法: $method")
                    mapOf("success" to false, "message" to "没有方法")
                }
            }
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "处理方法时出错: $method", e)
            mapOf("success" to false, "message" to "处理方法时出错")
        }
    }
    
    /**
     * 处理获取字符串值方法
     * 
     * @param params 方法参数，包含 paramKey 和 defaultValue
     * @return 包含 success 状态的 Map
     */
    private fun handleGetStringValue(params: Map<String, Any>?): Any? {
        // The try is an expression: its last line, the OpAbSdk result, becomes value, while the
        // early returns inside it leave the function with an error map and never reach the final
        // mapOf. A wrong parameter type throws ClassCastException, which is caught and makes value
        // the empty string, e.g. defaultValue 5 gives {"success": ""}.
        val value = try {
            val paramKey = params?.get("paramKey") as String?
            val defaultValue = params?.get("defaultValue") as String?
            
            OpLogUtil.d(TAG, "getStringValue: key=$paramKey, defaultValue=$defaultValue")
            
            // 验证参数是否为空
            if (paramKey == null) {
                return mapOf("success" to false, "message" to "paramKey 不能为空")
            }
            if (defaultValue == null) {
                return mapOf("success" to false, "message" to "defaultValue 不能为空")
            }

            OpAbSdk.getStringValue(paramKey, defaultValue)
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "处理方法时出错: getStringValue", e)
            ""
        }
        
        // The looked-up value itself, not a boolean flag, is returned under the "success" key.
        return mapOf("success" to value)
    }
    
    /**
     * 处理获取整数值方法
     * 
     * @param params 方法参数，包含 paramKey 和 defaultValue
     * @return 包含 success 状态的 Map
     */
    private fun handleGetIntValue(params: Map<String, Any>?): Any? {
        val value = try {
            // Any Number is accepted as the default and converted with toInt, which drops the
            // fraction toward zero: 2.9 becomes 2 and -2.9 becomes -2. A String default fails the
            // cast and the catch turns value into 0.
            val paramKey = params?.get("paramKey") as String?
            val defaultValue = (params?.get("defaultValue") as Number?)?.toInt()
            
            OpLogUtil.d(TAG, "getIntValue: key=$paramKey, defaultValue=$defaultValue")
            
            // 验证参数是否为空
            if (paramKey == null) {
                return mapOf("success" to false, "message" to "paramKey 不能为空")
            }
            if (defaultValue == null) {
                return mapOf("success" to false, "message" to "defaultValue 不能为空")
            }
            
            OpAbSdk.getIntValue(paramKey, defaultValue)
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "处理方法时出错: getIntValue", e)
            0
        }
        
        return mapOf("success" to value)
    }
    
    /**
     * 处理获取浮点数值方法
     * 
     * @param params 方法参数，包含 paramKey 和 defaultValue
     * @return 包含 success 状态的 Map
     */
    private fun handleGetFloatValue(params: Map<String, Any>?): Any? {
        // The bridge's JSON gives the default as an Int or a Double, so any number is taken.
        val value = try {
            // paramKey must still be a String; an Int default of 1 becomes 1.0f, and a non-numeric
            // default is caught and answered with 0.0f.
            val paramKey = params?.get("paramKey") as String?
            val defaultValue = (params?.get("defaultValue") as Number?)?.toFloat()
            
            OpLogUtil.d(TAG, "getFloatValue: key=$paramKey, defaultValue=$defaultValue")
            
            // 验证参数是否为空
            if (paramKey == null) {
                return mapOf("success" to false, "message" to "paramKey 不能为空")
            }
            if (defaultValue == null) {
                return mapOf("success" to false, "message" to "defaultValue 不能为空")
            }
            
            OpAbSdk.getFloatValue(paramKey, defaultValue)
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "处理方法时出错: getFloatValue", e)
            0.0f
        }
        
        return mapOf("success" to value)
    }
    
    /**
     * 处理获取布尔值方法
     * 
     * @param params 方法参数，包含 paramKey 和 defaultValue
     * @return 包含 success 状态的 Map
     */
    private fun handleGetBooleanValue(params: Map<String, Any>?): Any? {
        val value = try {
            // Only a real Boolean is accepted as the default: the string "true" fails the cast, is
            // caught, and the reply is {"success": false}, which reads the same as a stored false.
            val paramKey = params?.get("paramKey") as String?
            val defaultValue = params?.get("defaultValue") as Boolean?
            
            OpLogUtil.d(TAG, "getBooleanValue: key=$paramKey, defaultValue=$defaultValue")
            
            // 验证参数是否为空
            if (paramKey == null) {
                return mapOf("success" to false, "message" to "paramKey 不能为空")
            }
            if (defaultValue == null) {
                return mapOf("success" to false, "message" to "defaultValue 不能为空")
            }
            
            OpAbSdk.getBooleanValue(paramKey, defaultValue)
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "处理方法时出错: getBooleanValue", e)
            false
        }
        
        return mapOf("success" to value)
    }
    
    /**
     * 处理设置 AB Group ID 方法
     * 
     * @param params 方法参数，包含 abGroupId
     * @return 包含 success 状态的 Map
     */
    private fun handleSetABGroupId(params: Map<String, Any>?): Any? {
        // Unlike the getters, this try is a statement, so a caught exception still falls through
        // to the true reply below.
        try {
            // The bridge's JSON may give the id as an Int, Long or Double, so any number is taken.
            val abGroupId = (params?.get("abGroupId") as Number?)?.toInt()
            
            OpLogUtil.d(TAG, "SetABGroupId: abGroupId=$abGroupId")
            
            // 验证参数是否为空
            if (abGroupId == null) {
                return mapOf("success" to false, "message" to "abGroupId 不能为空")
            }
            // Bounds are inclusive and apply after truncation: 0 and 1000 pass, -1 and 1001 are
            // rejected, and 1000.7 becomes 1000 and passes.
            if (abGroupId < 0 || abGroupId > 1000) {
                return mapOf("success" to false, "message" to "abGroupId 必须在(0,1000) 区间")
            }
            
            OpAbSdk.setABGroupId(abGroupId)
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "处理方法时出错: getIntValue", e)
        }
        
        return mapOf("success" to true)
    }

    /**
     * 处理设置 AB 实验值方法
     * 
     * @param params 方法参数，包含 paramKey 和 defaultValue
     * @return 包含 success 状态的 Map
     */
    private fun handleSetABKeyValue(params: Map<String, Any>?): Any? {
        try {
            // defaultValue is passed on as Any with no type check, so strings, numbers, booleans
            // or maps from the bridge all reach OpAbSdk.setABKeyValue unchanged; only a missing
            // key or null value is rejected.
            val paramKey = params?.get("paramKey") as String?
            val defaultValue = params?.get("defaultValue")
            
            OpLogUtil.d(TAG, "SetABKeyValue: key=$paramKey, defaultValue=$defaultValue")
            
            // 验证参数是否为空
            if (paramKey == null) {
                return mapOf("success" to false, "message" to "paramKey 不能为空")
            }
            if (defaultValue == null) {
                return mapOf("success" to false, "message" to "defaultValue 不能为空")
            }

            OpAbSdk.setABKeyValue(paramKey, defaultValue)
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "处理方法时出错: getIntValue", e)
        }
        
        return mapOf("success" to true)
    }

    /**
     * The emptiness check runs before trimming, so "  " passes it and is sent as an empty string,
     * while " tag " is sent as "tag".
     */
    private fun handleSetABTestDyeing(params: Map<String, Any>?): Any? {
        try {
            val paramKey = params?.get("paramKey") as String?
            OpLogUtil.d(TAG, "SetABTestDyeing -> key=$paramKey ")
            
            if (paramKey.isNullOrEmpty()) {
                return mapOf("success" to false, "message" to "paramKey 不能为空")
            }

            OpAbSdk.setABTestDyeing(paramKey.trim())
        } catch (e: Exception) {
            OpLogUtil.e(TAG, "处理方法时出错: getIntValue", e)
        }
        
        return mapOf("success" to true)
    }
}
