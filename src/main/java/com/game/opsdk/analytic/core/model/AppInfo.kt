/*
 * Holds app and build metadata serialized under snake_case Gson keys, with empty or zero defaults
 * so any field may be left unset. adsdkVersion is the only field that can change after
 * construction.
 */
package com.game.opsdk.analytic.core.model

import android.content.pm.PackageInfo
import com.google.gson.annotations.SerializedName

/**
 * 应用信息模型
 * 存储应用相关的基本信息
 */
data class AppInfo(
    @SerializedName("app_bundle_id")
    val appBundleId: String = "",
    @SerializedName("app_version_name")
    val appVersionName: String = "",
    @SerializedName("app_version_code")
    val appVersionCode: Long = 0,
    @SerializedName("analytics_sdk_version")
    val analyticsSdkVersion: String = "",

    @SerializedName("install_timestamp")
    val installTimestamp: Long = 0L,
    @SerializedName("product_id")
    val productId: String = "",

    @SerializedName("update_time")
    val updateTime: Long = 0L,
    @SerializedName("channel")
    val channel: String = "",
    @SerializedName("build_type")
    val buildType: String = "",

    @SerializedName("adsdk_version")
    var adsdkVersion: String = ""
) {
    /**
     * This replaces the generated toString and lists the fields by hand, so a newly added property
     * must also be added here.
     */
    override fun toString(): String {
        return "AppInfo(appBundleId=$appBundleId, appVersionName=$appVersionName, " +
                "appVersionCode=$appVersionCode, analyticsSdkVersion=$analyticsSdkVersion, " +
                "installTimestamp=$installTimestamp, productId=$productId, " +
                "updateTime=$updateTime, channel=$channel, " +
                "buildType=$buildType, adsdkVersion=$adsdkVersion)"
    }

    /**
     * These caches live on the companion and are shared by every AppInfo. They stay null until
     * something assigns them.
     */
    companion object {
        // 使用 @Volatile 确保多线程环境下的可见性
        @Volatile
        internal var cachedPackageInfo: PackageInfo? = null

        /**
         * Null means not yet determined, which is distinct from false.
         */
        @Volatile
        internal var cachedIsDebug: Boolean? = null

    }
}
