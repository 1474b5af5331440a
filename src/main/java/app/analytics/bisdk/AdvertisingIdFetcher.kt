/*
 * Reads the Google Play advertising ID for a context through a blocking AdvertisingIdClient call
 * and logs it together with the limit-ad-tracking flag. Each exception type caught below is logged
 * at its own level, and the method then returns null instead of an ID.
 */
package app.analytics.bisdk

import android.content.Context
import com.game.opsdk.utils.log.OpLogUtil
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

/**
 * 广告ID获取工具类
 * 用于获取Google Play Advertising ID
 */
class AdvertisingIdFetcher(private val context: Context) {


    /**
     * 获取GAID
     * 注意：此方法为阻塞式，建议在后台线程调用
     * 获取失败时返回 null
     */
    fun fetchAdvertisingId(): String? {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val gaid = adInfo.id
            // The limit-ad-tracking flag is only logged; the ID is returned whether the flag is
            // set or not.
            val isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
            
            OpLogUtil.d(TAG, "Advertising ID: $gaid, Limited Ad Tracking: $isLimitAdTrackingEnabled")
            // The ID from the info object may itself be null, so a null result does not always
            // mean an exception was caught.
            return gaid
        } catch (e: GooglePlayServicesNotAvailableException) {
            OpLogUtil.e(TAG, "Google Play Services not available", e)
        } catch (e: GooglePlayServicesRepairableException) {
            OpLogUtil.e(TAG, "Google Play Services repairable exception", e)
        } catch (e: IOException) {
            OpLogUtil.e(TAG, "IO error getting Advertising ID", e)
        } catch (e: RuntimeException) {
            // 处理 Play Integrity API 相关的运行时异常（模拟器或某些设备可能不支持）
            // RuntimeException 可能包装了 IntegrityException
            if (e.message?.contains("IntegrityException") == true || 
                e.message?.contains("getSingleSnapshot") == true ||
                e.cause?.javaClass?.simpleName?.contains("Integrity") == true) {
                // The choice between warning and error is made by text: a message containing
                // either substring, or a cause whose class simple name contains "Integrity", gives
                // this warning; any other RuntimeException gives the error below.
                OpLogUtil.w(TAG, "Play Integrity API failed, Advertising ID unavailable. " +
                    "This may occur on emulators or devices without Play Services.", e)
            } else {
                OpLogUtil.e(TAG, "Runtime error getting Advertising ID", e)
            }
        } catch (e: Exception) {
            // 捕获其他可能的异常
            OpLogUtil.e(TAG, "Unexpected error getting Advertising ID", e)
        }
        // Reached only after one of the catch blocks has logged, because the try block returns on
        // success.
        return null
    }

    companion object {
        private const val TAG = "UserAttributionSDK"
    }
}
