/*
 * Holds the Application used by utilities such as AppUtil. OpSDKUtil sets it. If it was never set,
 * the getter tries two reflective lookups and caches the first result it gets.
 */
package com.game.opsdk.utils

import android.app.Application

/**
 * Context持有者
 * 用于获取Application Context
 */
object ContextHolder {
    /**
     * While the field is null, every read retries reflection. Once a value is found it is stored
     * and returned directly.
     */
    var application: Application? = null
        get() {
            if (field == null) {
                // 尝试通过反射获取Application Context
                try {
                    val activityThreadClass = Class.forName("android.app.ActivityThread")
                    val currentApplicationMethod = activityThreadClass.getMethod("currentApplication")
                    // If currentApplication returns null, the cast throws. Control then moves to
                    // the AppGlobals lookup.
                    field = currentApplicationMethod.invoke(null) as Application
                } catch (e: Exception) {
                    // 如果反射失败，尝试其他方法
                    e.printStackTrace()
                    try {
                        val activityThreadClass = Class.forName("android.app.AppGlobals")
                        val getInitialApplicationMethod = activityThreadClass.getMethod("getInitialApplication")
                        field = getInitialApplicationMethod.invoke(null) as Application
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                    }
                }
            }
            // This is still null when both lookups fail, so callers must handle null.
            return field
        }
}
