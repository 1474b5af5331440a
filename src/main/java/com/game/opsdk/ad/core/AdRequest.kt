/*
 * Holds the parameters of one ad request and assembles them through a nested Builder whose setters
 * each return the builder, so calls can be chained. build() fills any unset ad type, unit id, app
 * id and project id from fallbacks, so callers need set only what differs from the configured
 * defaults.
 */
package com.game.opsdk.ad.core

import android.app.Activity
import com.game.opsdk.ad.config.AdConfigParam

data class AdRequest(
    val adType: AdType,
    val adUnitId: String,
    val provider: String? = null,
    val activity: Activity? = null,
    val listener: AdListener? = null,
    val extras: Map<String, Any>? = null,
    val appId: String,
    val projectId: String,
    val position: String?,
    val adShowId: String?,
) {

    /**
     * 构建 AdRequest 的 Builder 模式
     */
    class Builder {
        private var adType: AdType? = null
        private var adUnitId: String? = null
        private var projectId: String? = null
        private var appId: String? = null

        private var provider: String? = null
        private var activity: Activity? = null
        private var listener: AdListener? = null
        private var extras: MutableMap<String, Any>? = null
        private var position: String? = null
        private var adShowId: String? = null

        fun setAdType(adType: AdType) = apply { this.adType = adType }
        fun setAdUnitId(adUnitId: String) = apply { this.adUnitId = adUnitId }
        fun setProjectId(projectId: String) = apply { this.projectId = projectId }
        fun setAppIdId(appId: String) = apply { this.appId = appId }

        fun setProvider(provider: String) = apply { this.provider = provider }
        fun setActivity(activity: Activity) = apply { this.activity = activity }
        fun setListener(listener: AdListener) = apply { this.listener = listener }
        /**
         * The extras map is created on first use, so a request without extras carries null rather
         * than an empty map, and a repeated key overwrites the earlier value.
         */
        fun putExtra(key: String, value: Any) = apply {
            if (this.extras == null) {
                this.extras = mutableMapOf()
            }
            this.extras!![key] = value
        }

        fun setPosition(position: String?) = apply { this.position = position }
        fun setAdShowId(adShowId: String?) = apply { this.adShowId = adShowId }


        /**
         * 构建最终的 AdRequest 对象
         * 缺失的参数将被设置为默认值
         */
        fun build(): AdRequest {
            // The chosen type, including this BANNER default, is what drives the unit-id lookup on
            // the next line.
            val type = this.adType ?: AdType.BANNER
            // Example: with nothing set, the type is BANNER and the unit id comes from
            // AdConfigParam.getPositionId(BANNER), or "" if that is null; an explicitly set unit
            // id skips the lookup.
            val unitId = this.adUnitId ?: AdConfigParam.getPositionId(type) ?: ""
            // appId and projectId use the same order: the builder value, then AdConfigParam, then
            // an empty string; the other optional fields stay null when unset.
            return AdRequest(
                adType = type,
                adUnitId = unitId,
                provider = provider,
                activity = activity,
                listener = listener,
                extras = extras,
                appId = this.appId ?: AdConfigParam.appId ?: "",
                projectId = this.projectId ?: AdConfigParam.projectId ?: "",
                position = position,
                adShowId = adShowId,
            )
        }
    }
    companion object {
        fun builder() = Builder()
    }

}
