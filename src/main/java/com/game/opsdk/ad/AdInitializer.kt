/*
 * Initializes OpAdSdk with the Application when androidx.startup runs this initializer. Failures
 * are logged under the "OPAdLog" tag and never thrown. A missing Application also only logs and
 * returns.
 */
package com.game.opsdk.ad

import android.app.Application
import android.content.Context

import androidx.startup.Initializer

import com.game.opsdk.CommonInitializer
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 自动初始化 OpAdSdk
 */
class AdInitializer : Initializer<Any> {
    override fun create(context: Context) {
        initOpAdSdk(context)
    }

    /**
     * This is an instance method, unlike CommonInitializer's static entry point, so calling it by
     * hand needs an AdInitializer instance.
     */
    fun initOpAdSdk(context: Context) {
        try {
            // The same check as in CommonInitializer: a context whose applicationContext is not an
            // Application stops here, and OpAdSdk stays uninitialized.
            val application = context.applicationContext as? Application
            if (application == null) {
                OpLogUtil.e("OPAdLog", "自动初始化 OpAdSdk 失败: application == null")
                return
            }
            OpLogUtil.d("OPAdLog", "正在自动初始化 OpAdSdk...")
            OpAdSdk.initialize(application)
            OpLogUtil.d("OPAdLog", "OpAdSdk 初始化成功")
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "自动初始化 OpAdSdk 失败: $e")
        }
    }

    /**
     * Depends on CommonInitializer, so androidx.startup reads the assets config before
     * OpAdSdk.initialize.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(CommonInitializer::class.java)
}
