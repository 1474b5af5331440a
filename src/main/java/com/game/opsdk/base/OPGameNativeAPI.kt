package com.game.opsdk.base

import com.game.opsdk.core.api.BaseCommonApi
import kotlin.jvm.JvmStatic

/**
 * OP 游戏原生 API
 * 通过 Java 静态方法对接 Unity 的调用
 *
 * 处理逻辑在 BaseCommonApi 中实现
 */
object OPGameNativeAPI {

    /**
     * 统一请求处理接口
     *
     * 所有 Unity -> Native 的调用都通过这个方法分发
     * 处理逻辑委托给 BaseCommonApi
     *
     * @param requestJson 请求 JSON 字符串
     * @return 响应 JSON 字符串
     */
    @JvmStatic
    fun handleRequest(requestJson: String): String {
        // Always returns a JSON string, including for malformed input, so Unity can parse every
        // reply.
        return BaseCommonApi.handleRequest(requestJson)
    }

    /**
     * 获取所有已注册的模块名称
     *
     * @return 模块名称集合
     */
    @JvmStatic
    fun getRegisteredModules(): Set<String> {
        return BaseCommonApi.getRegisteredModules()
    }

    /**
     * 获取指定模块支持的方法列表
     *
     * @param moduleName 模块名称
     * @return 方法名称列表，如果模块不存在则返回null
     */
    @JvmStatic
    fun getSupportedMethods(moduleName: String): List<String>? {
        // Null means no handler is registered under that module name, not that it has no methods.
        return BaseCommonApi.getSupportedMethods(moduleName)
    }

    /**
     * 获取所有已注册模块支持的方法
     *
     * @return 模块名称到方法列表的映射
     */
    @JvmStatic
    fun getAllSupportedMethods(): Map<String, List<String>> {
        return BaseCommonApi.getAllSupportedMethods()
    }
}
