package com.game.opsdk.core.api

import android.app.Application

/**
 * 基础初始化接口
 * 处理SDK的初始化和销毁
 */
interface BaseInitiateSdk {

    /**
     * 注册方法处理器
     */
    fun registerMethodHandler(application: Application): MethodHandler


    /**
     * 初始化SDK
     */
    fun initialize(application: Application)

    /**
     * 销毁SDK
     */
    fun destroy()

}
