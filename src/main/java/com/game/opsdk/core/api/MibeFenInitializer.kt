package com.game.opsdk.core.api

import android.app.Application

/**
 * MibeFen 初始化接口
 */
interface MibeFenInitializer {
    /**
     * 初始化 MibeFen
     * @param application Application 实例
     * @param apiKey MibeFen API Key
     * @param mibefenVoiceSwitch 语音切换开关（可选）
     */
    fun initialize(application: Application, apiKey: String, mibefenVoiceSwitch: String = "")
}
