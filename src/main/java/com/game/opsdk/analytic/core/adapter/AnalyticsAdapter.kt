package com.game.opsdk.analytic.core.adapter

/**
 * 统计适配器接口
 */
interface AnalyticsAdapter {
    /**
     * 初始化适配器
     */
    fun initialize(config: AdapterConfig)
    
    /**
     * 是否已初始化
     */
    fun isInitialized(): Boolean
    
    /**
     * 跟踪事件
     */
    fun trackEvent(eventName: String, src: Int, eventParams: Map<String, Any>)
    
    /**
     * 设置用户 ID
     */
    fun setUserId(userId: String?)
    
    /**
     * 设置用户属性
     */
    fun setUserProperties(userProperties: Map<String, Any>)
    
    /**
     * 开始会话
     */
    fun startSession(sessionId: String? = null)
    
    /**
     * 结束会话
     */
    fun endSession()
    
    /**
     * 立即上传所有数据
     */
    fun flush()
    
    /**
     * 销毁适配器
     */
    fun destroy()
}
