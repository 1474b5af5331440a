package com.game.opsdk.core.api

/**
 * 事件上报接口
 *
 * 这个接口定义了基础的事件上报功能：
 * 1. 上报常规事件
 * 2. 上报广告事件
 * 3. 跟踪广告 AppsFlyer 事件
 * 4. 跟踪广告 Firebase 事件
 */
interface EventReporter {
    
    /**
     * 上报常规事件
     * @param eventName Event name
     * @param eventParams Event parameters
     */
    fun reportEvent(eventName: String, eventParams: Map<String, String>)


    /**
     * 上报广告事件
     * @param eventName Event name
     * @param eventParams Event parameters
     */
    fun reportAdEvent(eventName: String, eventParams: Map<String, Any>)

    /**
     * 跟踪广告 AppsFlyer 事件
     * @param eventName Event name
     * @param eventParams Event parameters (optional)
     */
    fun trackAdAppsFlyerEvent(eventName: String, eventParams: Map<String, Any> = emptyMap())

    /**
     * 跟踪广告 Firebase 事件
     * @param eventName Event name
     * @param eventParams Event parameters (optional)
     */
    fun trackAdFirebaseEvent(eventName: String, eventParams: Map<String, Any> = emptyMap())


}
