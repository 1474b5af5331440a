/*
 * Routes Unity JSON requests to MethodHandler objects registered by module name, and sends
 * native-to-Unity messages through UnityMessenger on the main thread. The string entry point
 * parses the JSON into SdkRequest. The SdkRequest overload splits "module.method", finds the
 * module in a concurrent map and wraps the handler's result or error in an SdkResponse, which is
 * then serialized back to JSON. Error codes: -1 parse, -2 bad format, -3 unknown module, -4
 * handler exception, -5 internal, -6 timeout.
 */
package com.game.opsdk.core.api

import app.analytics.bisdk.UnityMessenger
import com.game.opsdk.core.utils.MainThreadUtils
import com.game.opsdk.utils.GsonUtil
import com.game.opsdk.utils.log.OpLogUtil
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/**
 * 基础通讯API
 * 处理Unity与Native之间的所有通信
 *
 * OPGameNativeAPI 调用此类
 */
object BaseCommonApi {

    /**
     * 存储所有注册的模块处理器
     * Key: 模块名, Value: 处理器实例
     */
    private val handlers: ConcurrentHashMap<String, MethodHandler> = ConcurrentHashMap()

    /**
     * 注册方法处理器
     *
     * @param handler 处理器实例
     */
    fun registerHandler(handler: MethodHandler) {
        // The map keeps one handler per module name, so registering a second handler with the same
        // name replaces the first.
        val moduleName = handler.getModuleName()
        handlers[moduleName] = handler
        OpLogUtil.d("OpSDK", "Registered handler for module: $moduleName")
        OpLogUtil.d("OpSDK", "Supported methods: ${handler.getSupportedMethods().joinToString(", ")}")
    }

    /**
     * 取消注册方法处理器
     *
     * @param moduleName 模块名
     */
    fun unregisterHandler(moduleName: String) {
        handlers.remove(moduleName)
        OpLogUtil.d("OpSDK", "Unregistered handler for module: $moduleName")
    }

    /**
     * 统一请求处理接口
     * 所有 Unity -> Native 的调用都通过这个方法分发
     *
     * @param requestJson 请求 JSON 字符串
     * @return 响应 JSON 字符串
     */
    fun handleRequest(requestJson: String): String {
        val threadName = Thread.currentThread().name
        val isMainThread = MainThreadUtils.isMainThread()
        OpLogUtil.d("OpSDK", "unity 发送的参数 -> : $requestJson, 当前线程: $threadName, 是否主线程: $isMainThread")
        
        // Gson throws on JSON it cannot convert; the fallback below parses the text again as a
        // generic object only to echo requestId back, so Unity can match the error to its call.
        val request = try {
            GsonUtil.gson.fromJson(requestJson, SdkRequest::class.java)
        } catch (e: Exception) {
            OpLogUtil.e("OpSDK", "Failed to parse JSON to SdkRequest", e)
            // 尝试获取requestId，如果失败则使用默认值
            val requestId = try {
                // Example: {"requestId":7,"method":"a.b","params":[1]} fails above because params
                // is not an object, yet this parse still yields 7; a missing or non-numeric
                // requestId, or JSON that is not an object, gives -1.
                GsonUtil.gson.fromJson(requestJson, JsonObject::class.java).get("requestId")?.asInt ?: -1
            } catch (e: Exception) {
                -1
            }
            val errorResponse = SdkResponse.error(requestId, -1, "Failed to parse JSON: ${e.message}")
            return GsonUtil.gson.toJson(errorResponse)
        }

        // Gson bypasses Kotlin null safety, so an empty body or a request missing "method" arrives
        // here as null and gets a parse error reply.
        if (request == null || request.method == null) {
            val errorResponse = SdkResponse.error(request?.requestId ?: -1, -1, "Failed to parse JSON: missing method")
            return GsonUtil.gson.toJson(errorResponse)
        }
        // The test below is a case-insensitive substring match on the full "module.method" string,
        // so names such as "bi.trackEventBatch" or "x.TRACKEVENT" also take the direct path.
        val method = request.method
        // 检查是否为非关键方法（如trackEvent等）
        val isNonCriticalMethod = method.contains("trackEvent", ignoreCase = true) || 
                                  method.contains("trackAppsFlyerEvent", ignoreCase = true) || 
                                  method.contains("trackFirebaseEvent", ignoreCase = true) ||
                                  method.contains("trackPlatformEvents", ignoreCase = true)
        
        // On this path the SdkResponse from handleRequest(request) is discarded, so Unity always
        // gets success with a null result, even for an unknown module or a malformed method name.
        return if (isNonCriticalMethod) {
            // trackEvent等非关键方法：直接在当前线程启动，不切换线程
            OpLogUtil.d("OpSDK", "执行非关键方法: $method, 直接启动，不切换线程")
            // 直接执行，不切换线程
            try {
                handleRequest(request)
                OpLogUtil.d("OpSDK", "Non-critical method executed: ${request.method}")
            } catch (e: Exception) {
                OpLogUtil.e("OpSDK", "Failed to execute non-critical method: $method", e)
            }
            
            // 返回成功响应
            val successResponse = SdkResponse.success(request.requestId, null)
            val responseJson = GsonUtil.gson.toJson(successResponse)
            OpLogUtil.d("OpSDK", "返回成功响应: $responseJson")
            responseJson
        } else {
            // 其他方法：使用主线程执行器
            val responseJson = MainThreadUtils.runOnMainThread(3L) {
                handleRequestToJson(request)
            }
            
            // 如果主线程执行超时，返回超时错误响应
            responseJson ?: run {
                OpLogUtil.w("OpSDK", "Main thread execution timeout for method: ${request.method}, returning timeout error response to avoid blocking Unity thread")
                val timeoutResponse = SdkResponse.error(request.requestId, -6, "Request timeout: main thread may be blocked")
                GsonUtil.gson.toJson(timeoutResponse)
            }
        }
    }

    /**
     * 请求处理（内部方法，返回JSON字符串）
     *
     * @param request 请求对象
     * @return 响应 JSON 字符串
     */
    private fun handleRequestToJson(request: SdkRequest): String {

        return try {
            // The SdkRequest overload already catches its own exceptions; this catch mainly covers
            // failures while serializing the response, such as a result Gson cannot convert, and
            // reports them as -5.
            val response = handleRequest(request)
            GsonUtil.gson.toJson(response)
        } catch (e: Exception) {
            OpLogUtil.e("OpSDK", "Failed to handle request", e)
            val errorResponse = SdkResponse.error(request.requestId, -5, "Failed to handle request: ${e.message}")
            GsonUtil.gson.toJson(errorResponse)
        }
    }

    fun  handleRequest(request: SdkRequest): SdkResponse{

        try {
            // 解析方法路径：module.method
            val parts = request.method.split(".", limit = 2)
            if (parts.size != 2) {
                return SdkResponse.error(
                    request.requestId,
                    -2,
                    "Invalid method format. Expected: 'module.method', got: '${request.method}'"
                )
            }

            val moduleName = parts[0]
            val methodName = parts[1]

            // 查找对应的模块处理器
            val handler = handlers[moduleName]
            if (handler == null) {
                return SdkResponse.error(
                    request.requestId,
                    -3,
                    "Module '$moduleName' not found"
                )
            }

            // 调用模块处理器
            val result = try {
                // params is null when the JSON omits it, and the handler decides how to treat
                // that; any exception the handler throws becomes code -4 with its message.
                handler.handle(methodName, request.params)
            } catch (e: Exception) {
                OpLogUtil.e("OpSDK", "Handler error for method: ${request.method}", e)
                return SdkResponse.error(
                    request.requestId,
                    -4,
                    "Handler error: ${e.message}"
                )
            }

            // 返回成功响应
            return SdkResponse.success(request.requestId, result)

        } catch (e: Exception) {
            OpLogUtil.e("OpSDK", "Failed to handle request", e)
            return SdkResponse.error(request.requestId, -5, "Internal error: ${e.message}")
        }
    }

    /**
     * 获取所有已注册模块的方法列表
     *
     * @return 模块名 -> 方法列表
     */
    fun getAllSupportedMethods(): Map<String, List<String>> {
        // Asks every handler for its list on each call and returns a new map, not a live view of
        // the registry.
        return handlers.mapValues { it.value.getSupportedMethods() }
    }

    /**
     * 获取已注册的模块列表
     */
    fun getRegisteredModules(): Set<String> = handlers.keys.toSet()

    /**
     * 获取指定模块的支持方法列表
     */
    fun getSupportedMethods(moduleName: String): List<String>? {
        return handlers[moduleName]?.getSupportedMethods()
    }

    /**
     * 发送回调数据到 Unity端（返回值）
     * 在主线程上调用 Unity 的方法
     *
     * @param jsonData JSON 格式的回调数据
     */
    fun onNativeCallback( jsonData: String) {
        // 在主线程上执行：回调Unity
        MainThreadUtils.runOnMainThreadAsync {
            // Fire-and-forget: the caller returns before the message is sent, and send failures
            // are only logged by postCallbackToUnity.
            postCallbackToUnity(jsonData)
        }
    }

    /**
     * 从 Native 侧主动通知 Unity 端（结果）
     * 内部使用 UnityMessenger 发送
     */
    private fun postCallbackToUnity(jsonData: String) {
        // 内部使用 UnityMessenger 发送
        try {
            UnityMessenger.sendMessageToUnity(jsonData)
            OpLogUtil.d("OpSDK", "Callback sent to Unity, data: $jsonData")
        } catch (e: Exception) {
            OpLogUtil.e("OpSDK", "Failed to send callback to Unity", e)
        }
    }

    /**
     * 从 Native 侧主动通知 Unity 端（已接收）
     * 在主线程上通过 UnityMessenger 发送
     */
    fun sendCallbackReceivedToUnity( jsonData: String) {
        // Unlike onNativeCallback, which uses sendMessageToUnity, this path uses
        // UnityMessenger.sendCallbackToUnity; both paths run on the main thread and log failures
        // instead of rethrowing them.
        MainThreadUtils.runOnMainThreadAsync {
            postCallbackReceived(jsonData)
        }
    }

    /**
     * 从 Native 侧主动通知 Unity 端（已接收）
     * 内部使用 UnityMessenger 发送
     */
    private fun postCallbackReceived(jsonData: String) {
        try {
            UnityMessenger.sendCallbackToUnity(jsonData)
            OpLogUtil.d("OpSDK", "Callback sent to Unity, data: $jsonData")
        } catch (e: Exception) {
            OpLogUtil.e("OpSDK", "Failed to send callback to Unity", e)
        }
    }
}
