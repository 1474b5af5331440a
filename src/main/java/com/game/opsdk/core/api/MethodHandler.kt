package com.game.opsdk.core.api

/**
 * 方法处理器接口
 * 所有模块处理器必须实现此接口
 */
interface MethodHandler {

    /**
     * 处理指定方法的调用
     *
     * @param method 方法名
     * @param params 参数字典
     * @return 处理结果
     */
    fun handle(method: String, params: Map<String, Any>?): Any?

    /**
     * 获取模块名称
     */
    fun getModuleName(): String

    /**
     * 获取此模块支持的所有方法名
     */
    fun getSupportedMethods(): List<String>
}
