/*
 * Routes a log call to OpLogUtil at the given level. It throws if message is null and replaces a
 * null tag with an empty string.
 */
package app.abtest

import com.game.opsdk.utils.log.OpLogUtil
import kotlin.jvm.internal.Intrinsics

/**
 * 统一的日志输出工具类，确保所有日志都通过 OpLogUtil 输出
 */
object LogHelper {
    fun log(tag: String?, message: String, level: Int, stackInfo: String?, throwable: Throwable?) {
        // 校验参数非空后按指定级别输出日志
        Intrinsics.checkNotNullParameter(message, "message")
        OpLogUtil.log(level, tag ?: "", message, throwable)
    }
}
