/*
 * Routes string-named ad calls from a caller to OpAdSdk and answers each with a small result map,
 * such as "success", "isReady", "adShowId" or "error". handle picks a private handler by name;
 * most handlers read optional String or Boolean values from the params map and need the activity
 * that AdLifecycleManager reports as current. Banner calls build their own FrameLayout container
 * on top of that activity's content view, pad it for the system bars and hand it to the SDK.
 * bannerContainers links each ad unit id to its container between a banner load and closeBannerAd.
 */
package com.game.opsdk.ad.handler

import android.app.Activity
import android.app.Application
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.game.opsdk.ad.OpAdSdk
import com.game.opsdk.ad.config.AdConfigParam
import com.game.opsdk.ad.manager.AdLifecycleManager
import com.game.opsdk.core.api.MethodHandler
import com.game.opsdk.utils.log.OpLogUtil

/**
 * 广告方法处理器
 * 统一处理所有广告相关的方法调用
 */
class AdMethodHandler : MethodHandler {

    private var context: Application? = null
    /**
     * Keyed by the resolved ad unit id, which is the "placementId" param or else
     * AdConfigParam.bannerPositionId. An entry is added after its container is attached, and
     * dropped when the SDK load returns false, when a stale container is replaced, or on
     * closeBannerAd.
     */
    private val bannerContainers = mutableMapOf<String, ViewGroup>()

    fun setContext(context: Application) {
        this.context = context
    }

    /**
     * Every load, show and loadAndShow handler checks this for null first and then returns an
     * error map without calling the SDK. The ready checks and the banner close do not need an
     * activity.
     */
    private fun getCurrentActivity(): Activity? {
        // 使用AdLifecycleManager获取当前活动
        return AdLifecycleManager.getCurrentActivity()
    }

    override fun getModuleName(): String = "ad"

    /**
     * Each name in this list has a matching branch in handle's when, so the two must be edited
     * together.
     */
    override fun getSupportedMethods(): List<String> {
        return listOf(
            "loadRewardedAd",
            "loadInterstitialAd", 
            "loadBannerAd",
            "showRewardedAd",
            "showInterstitialAd",
            "showBannerAd",
            "closeBannerAd",
            "loadAndShowRewardedAd",
            "loadAndShowInterstitialAd",
            "loadAndShowBannerAd",
            "isRewardedAdReady",
            "isInterstitialAdReady",
            "isBannerAdReady",
            "destroy",
            "getAdShowId",
            "setSessionId",
            "showMaxDebuggerDialog",
            "setChannelName",
            "isPrivacyOptionsRequired",
            "presentPrivacyOptionsForm"
        )
    }

    /**
     * An unknown name returns success false with no exception. Any Exception thrown inside a
     * handler, including one from OpAdSdk, is logged and turned into a generic error map, so the
     * caller gets a map and not a throw.
     */
    override fun handle(method: String, params: Map<String, Any>?): Any? {
        return try {
            when (method) {
                "loadRewardedAd" -> handleLoadRewardedAd(params)
                "loadInterstitialAd" -> handleLoadInterstitialAd(params)
                "loadBannerAd" -> handleLoadBannerAd(params)
                "showRewardedAd" -> handleShowRewardedAd(params)
                "showInterstitialAd" -> handleShowInterstitialAd(params)
                "showBannerAd" -> handleShowBannerAd(params)
                "closeBannerAd" -> handleCloseBannerAd(params)
                "loadAndShowRewardedAd" -> handleLoadAndShowRewardedAd(params)
                "loadAndShowInterstitialAd" -> handleLoadAndShowInterstitialAd(params)
                "loadAndShowBannerAd" -> handleLoadAndShowBannerAd(params)
                "isRewardedAdReady" -> handleIsRewardedAdReady(params)
                "isInterstitialAdReady" -> handleIsInterstitialAdReady(params)
                "isBannerAdReady" -> handleIsBannerAdReady(params)
                "destroy" -> handleDestroy()
                "getAdShowId" -> handleGetAdShowId()
                "setSessionId" -> handleSetSessionId()
                "showMaxDebuggerDialog" -> handleShowMaxDebuggerDialog()
                "setChannelName" -> handleSetChannelName(params)
                "isPrivacyOptionsRequired" -> handleIsPrivacyOptionsRequired()
                "presentPrivacyOptionsForm" -> handlePresentPrivacyOptionsForm()
                else -> {
                    OpLogUtil.e("OPAdLog", "未知方法: $method")
                    mapOf("success" to false, "error" to "未知方法")
                }
            }
        } catch (e: Exception) {
            OpLogUtil.e("OPAdLog", "处理方法时出错: $method", e)
            mapOf("success" to false, "error" to "处理方法时出错")
        }
    }

    private fun handlePresentPrivacyOptionsForm(): Any {
        OpAdSdk.presentPrivacyOptionsForm()
        return mapOf("success" to true)
    }

    /**
     * The answer uses the key "needShowPrivacyOptionsForm" and has no "success" key.
     */
    private fun handleIsPrivacyOptionsRequired(): Any {
        return mapOf(
            "needShowPrivacyOptionsForm" to OpAdSdk.isPrivacyOptionsRequired()
        )
    }

    /**
     * A missing, non-String or empty channelName returns success false, and the SDK is then not
     * called.
     */
    private fun handleSetChannelName(params: Map<String, Any>?): Any {
        val channelName = params?.get("channelName") as? String
        return if (!channelName.isNullOrEmpty()) {
            OpLogUtil.d("OPAdLog", "渠道: $channelName")
            OpAdSdk.setChannelName(channelName)
            mapOf("success" to true)
        } else {
            OpLogUtil.d("OPAdLog", "渠道为空")
            mapOf("success" to false)
        }
    }

    private fun handleShowMaxDebuggerDialog(): Any {
        OpAdSdk.showMaxDebuggerDialog()
        return mapOf("success" to true)
    }

    private fun handleSetSessionId(): Any {
        OpAdSdk.setSessionId()
        return mapOf("success" to true)
    }

    /**
     * Before the SDK is initialized this returns a null adShowId and does not call getAdShowId.
     */
    private fun handleGetAdShowId(): Any {
        return mapOf("adShowId" to if (OpAdSdk.isInitialized()) OpAdSdk.getAdShowId() else null)
    }

    /**
     * Here success true means only that the load request was issued. The real load result reaches
     * only the callback, which logs it and does not return it.
     */
    private fun handleLoadRewardedAd(params: Map<String, Any>?): Any {
        val activity = getCurrentActivity()
        if (activity == null) {
            OpLogUtil.e("OPAdLog", "activity 当前活动为空")
            return mapOf("success" to false, "error" to "Current activity is null")
        }
        
        val placementId = params?.get("placementId") as? String

        OpAdSdk.loadRewardedAd(activity, placementId) { success ->
            OpLogUtil.d("OPAdLog", "激励视频加载结果: $success")
        }
        
        return mapOf("success" to true)
    }

    /**
     * Missing params, and values that are not Strings, become null through as? and are passed to
     * the SDK as null. The returned success is the SDK's own boolean.
     */
    private fun handleShowRewardedAd(params: Map<String, Any>?): Any {
        val activity = getCurrentActivity()
        if (activity == null) {
            OpLogUtil.e("OPAdLog", "activity 当前活动为空")
            return mapOf("success" to false, "error" to "Current activity is null")
        }
        
        val placementId = params?.get("placementId") as? String
        val position = params?.get("position") as? String
        val adShowId = params?.get("adShowId") as? String
        
        val success = OpAdSdk.showRewardedAd(activity, placementId, position, adShowId)
        return mapOf("success" to success)
    }

    private fun handleLoadInterstitialAd(params: Map<String, Any>?): Any {
        val activity = getCurrentActivity()
        if (activity == null) {
            OpLogUtil.e("OPAdLog", "activity 当前活动为空")
            return mapOf("success" to false, "error" to "Current activity is null")
        }
        
        val placementId = params?.get("placementId") as? String

        // No callback is passed, so the outcome of the interstitial load is not reported back to
        // the caller.
        OpAdSdk.loadInterstitialAd(activity, placementId)
        return mapOf("success" to true)
    }

    private fun handleShowInterstitialAd(params: Map<String, Any>?): Any {
        val activity = getCurrentActivity()
        if (activity == null) {
            OpLogUtil.e("OPAdLog", "activity 当前活动为空")
            return mapOf("success" to false, "error" to "Current activity is null")
        }
        
        val placementId = params?.get("placementId") as? String
        val position = params?.get("position") as? String
        val adShowId = params?.get("adShowId") as? String
        
        val success = OpAdSdk.showInterstitialAd(activity, placementId, position, adShowId)
        return mapOf("success" to success)
    }

    /**
     * The same path serves loadBannerAd, showBannerAd and loadAndShowBannerAd. It resolves an id,
     * rejects a duplicate visible banner, attaches a fresh container and then asks the SDK to load
     * into it, undoing the attach if that fails.
     */
    private fun handleLoadBannerAd(params: Map<String, Any>?): Any {
        // 获取当前活动，添加null检查
        val activity = getCurrentActivity()
        if (activity == null) {
            OpLogUtil.w("OPAdLog", "No current activity available. Please ensure an activity is active.")
            return mapOf("success" to false, "error" to "No current activity available")
        }
        
        // For example, params {"isTop": true} with no placementId fall back to
        // AdConfigParam.bannerPositionId. If that default is also null or empty, the call fails
        // before any view work.
        val adUnitId = (params?.get("placementId") as? String) ?: AdConfigParam.bannerPositionId
        
        if (adUnitId.isNullOrEmpty()) {
            OpLogUtil.w("OPAdLog", "Banner ad unit ID is empty")
            return mapOf("success" to false, "error" to "Banner ad unit ID is empty")
        }
        
        // A missing or non-Boolean isTop, such as the String "true", gives false, and the banner
        // then goes to the bottom.
        val isTop = (params?.get("isTop") as? Boolean) ?: false
        val position = params?.get("position") as? String
        val adShowId = params?.get("adShowId") as? String
        
        OpLogUtil.d("OPAdLog", "横幅广告位置: isTop=$isTop")
        
        // 获取Activity的content根视图
        val rootView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        
        // findViewById returns null when the decor view has no android.R.id.content child. This
        // returns before any container is created or tracked.
        if (rootView == null) {
            OpLogUtil.w("OPAdLog", "Root view is null")
            return mapOf("success" to false, "error" to "Root view is null")
        }
        
        // 检查是否已经有相同广告位的广告在显示
        val existingContainer = bannerContainers[adUnitId]
        // A visible container for the same adUnitId in this activity's content view makes this
        // call fail instead of replacing the banner, so showing twice without a close returns an
        // error. A container that is not VISIBLE or belongs to another view is discarded below and rebuilt.
        if (existingContainer != null && existingContainer.parent === rootView && existingContainer.visibility == View.VISIBLE) {
            OpLogUtil.w("OPAdLog", "Banner ad already exists, removing: $adUnitId")
            return mapOf("success" to false, "error" to "Banner ad already exists")
        }
        
        // 清理之前的容器
        existingContainer?.let { container ->
            rootView.removeView(container)
            // A container that reached this point is not a visible child of this rootView. It is
            // detached from rootView if it is a child there, and it is untracked before the new
            // one is made.
            bannerContainers.remove(adUnitId)
        }
        
        // 创建新的广告容器
        val containerLayout = FrameLayout(activity).apply {
            // 设置Z轴高度，确保广告在最上层
            elevation = 1000f
            // The full width and content height, with TOP or BOTTOM gravity, anchor the strip to
            // one edge when the content view lays its children out as a FrameLayout does. The log
            // lines below print the content view's class for this reason.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = if (isTop) Gravity.TOP else Gravity.BOTTOM
            }
            // 设置透明背景
            setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
        
        // 直接将容器添加到根视图中
        if (isTop) {
            // Index 0 makes the container the first child in drawing order. The 1000f elevation
            // set above still raises it over siblings that have lower elevation.
            rootView.addView(containerLayout, 0) // 添加为第一个子视图
            OpLogUtil.d("OPAdLog", "Banner container added to top, rootView type: ${rootView.javaClass.simpleName}")
        } else {
            rootView.addView(containerLayout) // 添加到最后面
            OpLogUtil.d("OPAdLog", "Banner container added to bottom, rootView type: ${rootView.javaClass.simpleName}")
        }
        
        // 监听系统窗口插入变化，动态调整padding
        ViewCompat.setOnApplyWindowInsetsListener(containerLayout) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

                // Only the edge the banner sits on gets padding, and the other three paddings are
                // kept. For example, a top inset of 72 px gives a top padding of 72 and leaves the
                // bottom padding alone. The insets are returned unchanged rather than consumed.
                if (isTop) {
                    // 顶部广告：应用状态栏高度的上padding
                    view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, view.paddingBottom)
                    OpLogUtil.d("OPAdLog", "Banner container top padding set to ${systemBars.top} (status bar height)")
                } else {
                    // 底部广告：应用导航栏高度的底部padding
                    view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, systemBars.bottom)
                    OpLogUtil.d("OPAdLog", "Banner container bottom padding set to ${systemBars.bottom} (navigation bar height)")
                }

                insets
        }
        
        // 初始应用当前的window insets
        rootView.post {
            // API 30及以上：直接分发当前的 window insets
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The post runs this after the addView above has been queued, so the container is
                // attached by then. On API 30 and later the decor's current insets are sent
                // straight to the container. If rootWindowInsets is null, nothing is sent at this
                // point and the listener waits for a later inset pass.
                activity.window.decorView.rootWindowInsets?.let { windowInsets ->
                    val compatInsets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, rootView)
                    ViewCompat.dispatchApplyWindowInsets(containerLayout, compatInsets)
                }
            } else {
                // 对于API 30之前的版本，使用传统方法
                ViewCompat.requestApplyInsets(containerLayout)
            }
        }
        
        // 保存容器引用
        bannerContainers[adUnitId] = containerLayout
        
        // 加载广告到容器
        val success = OpAdSdk.loadBannerAd(activity, adUnitId, containerLayout, position, adShowId) { success ->
            OpLogUtil.d("OPAdLog", "横幅广告加载结果: $success, adUnitId: $adUnitId, isTop: $isTop")
        }
        
        // The success here is the SDK's synchronous return, not the callback's result. On false,
        // the container is detached and untracked so that a retry for the same id is not rejected
        // as a duplicate.
        return if (success) {
            OpLogUtil.d("OPAdLog", "横幅广告容器已创建并加载: $adUnitId, isTop: $isTop")
            mapOf("success" to true)
        } else {
            OpLogUtil.e("OPAdLog", "加载横幅广告失败: $adUnitId")
            // 清理容器
            rootView.removeView(containerLayout)
            bannerContainers.remove(adUnitId)
            mapOf("success" to false, "error" to "Failed to load banner ad")
        }
    }

    /**
     * Because this reuses the load path, it always builds a new container. Calling it again for an
     * id whose banner is still visible returns "Banner ad already exists" until closeBannerAd
     * runs.
     */
    private fun handleShowBannerAd(params: Map<String, Any>?): Any {
        // showBannerAd与loadBannerAd处理相同，都使用容器方式
        return handleLoadBannerAd(params)
    }

    /**
     * The ad unit id resolves the same way as in handleLoadBannerAd, so a close without
     * placementId targets the default banner.
     */
    private fun handleCloseBannerAd(params: Map<String, Any>?): Any {
        val placementId = (params?.get("placementId") as? String) ?: AdConfigParam.bannerPositionId
        
        if (placementId.isNullOrEmpty()) {
            OpLogUtil.w("OPAdLog", "Banner ad unit ID is empty")
            return mapOf("success" to false, "error" to "Banner ad unit ID is empty")
        }
        
        // 从父视图中移除广告容器
        bannerContainers[placementId]?.let { container ->
            val parent = container.parent as? ViewGroup
            // The container is removed from whatever parent it has now, which need not be the
            // current activity's content view.
            parent?.removeView(container)
            bannerContainers.remove(placementId)
            OpLogUtil.d("OPAdLog", "横幅广告容器已移除: $placementId")
        }
        
        // 关闭广告
        OpAdSdk.closeBannerAd(placementId)
        OpLogUtil.d("OPAdLog", "横幅广告已关闭: $placementId")
        return mapOf("success" to true)
    }

    /**
     * When a rewarded ad is already ready, the SDK's show result is returned. Otherwise this
     * starts a combined load and show, returns true at once, and only logs the final outcome. The
     * ready check passes position and adShowId by name and does not pass sendEvent.
     */
    private fun handleLoadAndShowRewardedAd(params: Map<String, Any>?): Any {
        val activity = getCurrentActivity()
        if (activity == null) {
            OpLogUtil.e("OPAdLog", "activity 当前活动为空")
            return mapOf("success" to false, "error" to "Current activity is null")
        }
        
        val placementId = params?.get("placementId") as? String
        val position = params?.get("position") as? String
        val adShowId = params?.get("adShowId") as? String
        
        // 检查广告是否已准备好
        if (OpAdSdk.isRewardedAdReady(placementId, position = position, adShowId = adShowId)) {
            OpLogUtil.d("OPAdLog", "激励视频已缓存，直接展示: $placementId")
            val success = OpAdSdk.showRewardedAd(activity, placementId, position, adShowId)
            return mapOf("success" to success)
        } else {
            OpLogUtil.d("OPAdLog", "激励视频未缓存，正在加载并展示: $placementId")
            OpAdSdk.loadAndShowRewardedAd(activity, placementId, position, adShowId) { success ->
                OpLogUtil.d("OPAdLog", "激励视频加载并展示结果: $success")
            }
            return mapOf("success" to true)
        }
    }

    /**
     * This mirrors handleLoadAndShowRewardedAd for interstitials. The immediate true in the
     * not-ready branch says nothing about whether the ad was later shown.
     */
    private fun handleLoadAndShowInterstitialAd(params: Map<String, Any>?): Any {
        val activity = getCurrentActivity()
        if (activity == null) {
            OpLogUtil.e("OPAdLog", "activity 当前活动为空")
            return mapOf("success" to false, "error" to "Current activity is null")
        }
        
        val placementId = params?.get("placementId") as? String
        val position = params?.get("position") as? String
        val adShowId = params?.get("adShowId") as? String
        
        // 检查广告是否已准备好
        if (OpAdSdk.isInterstitialAdReady(placementId, position = position, adShowId = adShowId)) {
            OpLogUtil.d("OPAdLog", "插屏广告已缓存，直接展示: $placementId")
            val success = OpAdSdk.showInterstitialAd(activity, placementId, position, adShowId)
            return mapOf("success" to success)
        } else {
            OpLogUtil.d("OPAdLog", "插屏广告未缓存，正在加载并展示: $placementId")
            OpAdSdk.loadAndShowInterstitialAd(activity, placementId, position, adShowId) { success ->
                OpLogUtil.d("OPAdLog", "插屏广告加载并展示结果: $success")
            }
            return mapOf("success" to true)
        }
    }

    /**
     * This builds a container through handleLoadBannerAd, with the same duplicate rule and the
     * same cleanup on failure.
     */
    private fun handleLoadAndShowBannerAd(params: Map<String, Any>?): Any {
        // loadAndShowBannerAd与loadBannerAd处理相同
        return handleLoadBannerAd(params)
    }

    private fun handleIsRewardedAdReady(params: Map<String, Any>?): Any {
        val placementId = params?.get("placementId") as? String
        // sendEvent is false unless the caller passes a real Boolean. It is forwarded unchanged
        // with position and adShowId.
        val sendEvent = (params?.get("sendEvent") as? Boolean) ?: false
        val position = params?.get("position") as? String
        val adShowId = params?.get("adShowId") as? String
        val isReady = OpAdSdk.isRewardedAdReady(placementId, sendEvent, position, adShowId)
        OpLogUtil.d("OPAdLog", "激励视频准备状态检查: $placementId -> $isReady")
        return mapOf("isReady" to isReady)
    }

    private fun handleIsInterstitialAdReady(params: Map<String, Any>?): Any {
        val placementId = params?.get("placementId") as? String
        val sendEvent = (params?.get("sendEvent") as? Boolean) ?: false
        val position = params?.get("position") as? String
        val adShowId = params?.get("adShowId") as? String
        // Null placementId, position or adShowId values go to the SDK as they are; no default is
        // applied here.
        val isReady = OpAdSdk.isInterstitialAdReady(placementId, sendEvent, position, adShowId)
        OpLogUtil.d("OPAdLog", "插屏广告准备状态检查: $placementId -> $isReady")
        return mapOf("isReady" to isReady)
    }

    private fun handleIsBannerAdReady(params: Map<String, Any>?): Any {
        val placementId = params?.get("placementId") as? String
        val sendEvent = (params?.get("sendEvent") as? Boolean) ?: false
        val position = params?.get("position") as? String
        val adShowId = params?.get("adShowId") as? String

        // This readiness check needs no activity and creates no container, so it can be called
        // before any banner is loaded.
        val isReady = OpAdSdk.isBannerAdReady(placementId, sendEvent, position, adShowId)
        OpLogUtil.d("OPAdLog", "横幅广告准备状态检查: $placementId -> $isReady")
        return mapOf("isReady" to isReady)
    }

    /**
     * This only forwards to OpAdSdk.destroy and reports success true whenever that call does not
     * throw.
     */
    private fun handleDestroy(): Any {
        OpAdSdk.destroy()
        return mapOf("success" to true)
    }

}
