/*
 * Sends AB config events for load, success, request failure and bad response through whichever
 * reporter is registered with EventReporterRegistry. Each public method starts from
 * AbEventContext.toMap(), adds only the optional fields that are non-null, and hands the result to
 * dispatch under a fixed event key.
 */
package app.analytics

import com.game.opsdk.core.api.EventReporterRegistry
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 描述：AB 测试事件上报工具类
 */

object AbEventReporter {

    /**
     * 上报事件（通过SDK注册的EventReporter回调）
     * @param eventKey 事件Key
     * @param params 事件参数
     */
    private fun dispatch(eventKey: AbEventKey, params: Map<String, String>) {
        try {
            // When the safe call yields null, as it does with no reporter registered, the event is
            // only logged at debug level and dropped.
            EventReporterRegistry.get()?.reportEvent(eventKey.value, params)
                ?: OpLogUtil.d("ABModelTest", "EventReporter未注册，跳过事件上报: ${eventKey.value}")
        } catch (e: Exception) {
            // Exceptions from the reporter are logged and swallowed, so reporting never throws
            // into callers.
            OpLogUtil.e("ABModelTest", "上报事件失败: ${eventKey.value}", e)
        }
    }


    /**
     * 上报请求事件 加载配置
     */
    fun reportLoad(context: AbEventContext) {
        dispatch(ConfigRequestEvent.INSTANCE, context.toMap())
    }


    /**
     * 上报请求成功事件
     */
    fun reportFetch(
        context: AbEventContext,
        fromEtag: Int? = null,
        abExpId: String? = null,
        abGroupId: String? = null,
        abtest: String? = null,
        configResult: String? = null,
        configValid: Int? = null,
        consumeTime: Long? = null,
    ) {
        // Copying into a mutable map leaves the context's map untouched; numeric options are
        // stored as decimal text, so configValid 1 becomes "1".
        dispatch(ConfigRequestSuccessEvent.INSTANCE,context.toMap().toMutableMap().apply {
            fromEtag?.let { put("from_etag", it.toString()) }
            abExpId?.let { put("ab_exp_id", it) }
            abGroupId?.let { put("ab_group_id", it) }
            abtest?.let { put("abtest", it) }
            configResult?.let { put("config_result", it) }
            configValid?.let { put("config_valid", it.toString()) }
            consumeTime?.let { put("consume_time", it.toString()) }
        })
    }

    /**
     * 请求异常事件
     */
    fun reportError(
        context: AbEventContext,
        errorCode: String? = null,
        errorMsg: String? = null,
        consumeTime: Long? = null,
    ) {
        // Same pattern as reportFetch, with error fields in place of config fields.
        dispatch(ConfigRequestFailEvent.INSTANCE,context.toMap().toMutableMap().apply {
            errorCode?.let { put("error_code", it) }
            errorMsg?.let { put("error_msg", it) }
            consumeTime?.let { put("consume_time", it.toString()) }
        })
    }

    /**
     * 上报响应异常事件
     */
    fun reportResponse(
        context: AbEventContext,
        errorCode: String? = null,
        errorMsg: String? = null,
        respBody: String? = null,
        consumeTime: Long? = null,
    ) {
        dispatch(ConfigDataErrorEvent.INSTANCE,context.toMap().toMutableMap().apply {
            errorCode?.let { put("error_code", it) }
            errorMsg?.let { put("error_msg", it) }
            // respBody is sent whole, with no length limit applied here.
            respBody?.let { put("resp_body", it) }
            consumeTime?.let { put("consume_time", it.toString()) }
        })
    }
}
