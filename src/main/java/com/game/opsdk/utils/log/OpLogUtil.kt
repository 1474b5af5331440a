package com.game.opsdk.utils.log

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 日志工具类，提供丰富的日志功能和便捷的API
 *
 * 特性：
 * 1. 自动获取调用信息，可使用默认TAG
 * 2. JSON格式化输出
 * 3. 长日志自动分段
 * 4. 线程信息和方法调用信息显示
 * 5. 性能测量工具
 * 6. 条件日志记录
 */
class OpLogUtil {
    companion object {

        // 基础日志级别常量
        const val VERBOSE = Log.VERBOSE
        const val DEBUG = Log.DEBUG
        const val INFO = Log.INFO
        const val WARN = Log.WARN
        const val ERROR = Log.ERROR
        const val ASSERT = Log.ASSERT

        // 基础配置
        private var loggable = true  // 是否输出日志

        /**
         * Messages whose level is below this value are dropped.
         */
        private var logLevel = VERBOSE  // 最低输出日志级别

        private var showThreadInfo = true  // 是否显示线程信息

        private var showMethodInfo = true  // 是否显示方法调用信息

        private var formatJson = true  // 是否格式化JSON

        private var jsonIndent = 4  // JSON缩进空格数

        /**
         * This is the per-call chunk size used by printChunked, counted in characters.
         */
        private var maxLogLength = 4000  // 单条日志最大长度

        private var logTag = "OpLogUtils"  // 默认TAG

        /**
         * 设置默认TAG
         * @param tag 新的默认TAG
         */
        @JvmStatic
        @JvmName("setTAG")
        fun setTAG(tag: String) {
            logTag = tag
        }

        /**
         * 启用或禁用日志
         * @param enabled true启用日志，false禁用日志
         */
        @JvmStatic
        @JvmName("setLoggable")
        fun setLoggable(enabled: Boolean) {
            loggable = enabled
        }

        /**
         * 检查日志是否启用
         * @return true如果日志已启用，false如果禁用
         */
        @JvmStatic
        fun isDebug(): Boolean {
            // This reports only the enabled flag, not the current level.
            return loggable
        }

        /**
         * 设置最小日志级别
         * @param level 要设置的日志级别
         */
        @JvmStatic
        @JvmName("setLogLevel")
        fun setLogLevel(level: Int) {
            logLevel = level
        }

        /**
         * 设置是否显示线程信息
         * @param show true显示线程信息，false不显示
         */
        @JvmStatic
        @JvmName("setShowThreadInfo")
        fun setShowThreadInfo(show: Boolean) {
            showThreadInfo = show
        }

        /**
         * 设置是否显示方法调用信息
         * @param show true显示方法调用信息，false不显示
         */
        @JvmStatic
        @JvmName("setShowMethodInfo")
        fun setShowMethodInfo(show: Boolean) {
            showMethodInfo = show
        }

        /**
         * 设置是否格式化JSON
         * @param format true格式化JSON，false不格式化
         */
        @JvmStatic
        @JvmName("setFormatJson")
        fun setFormatJson(format: Boolean) {
            formatJson = format
        }

        /**
         * 设置JSON缩进空格数
         * @param indent 缩进空格数
         */
        @JvmStatic
        @JvmName("setJsonIndent")
        fun setJsonIndent(indent: Int) {
            jsonIndent = indent
        }

        /**
         * 设置日志最大长度
         * @param length 日志最大长度
         */
        @JvmStatic
        @JvmName("setMaxLogLength")
        fun setMaxLogLength(length: Int) {
            maxLogLength = length
        }

        // 以下是使用默认TAG的简写方法 (无需传递TAG)

        /**
         * 输出详细日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun v(message: String) {
            log(VERBOSE, logTag, message)
        }

        /**
         * 输出详细日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun v(message: String, throwable: Throwable?) {
            log(VERBOSE, logTag, message, throwable)
        }

        /**
         * 输出调试日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun d(message: String) {
            log(DEBUG, logTag, message)
        }

        /**
         * 输出调试日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun d(message: String, throwable: Throwable?) {
            log(DEBUG, logTag, message, throwable)
        }

        /**
         * 输出信息日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun i(message: String) {
            log(INFO, logTag, message)
        }

        /**
         * 输出信息日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun i(message: String, throwable: Throwable?) {
            log(INFO, logTag, message, throwable)
        }

        /**
         * 输出警告日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun w(message: String) {
            log(WARN, logTag, message)
        }

        /**
         * 输出警告日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun w(message: String, throwable: Throwable?) {
            log(WARN, logTag, message, throwable)
        }

        /**
         * 输出错误日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun e(message: String) {
            log(ERROR, logTag, message)
        }

        /**
         * 输出错误日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun e(message: String, throwable: Throwable?) {
            log(ERROR, logTag, message, throwable)
        }

        // 以下是带命名的简写方法 (无需传递TAG)

        /**
         * 输出详细日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun verbose(message: String) {
            log(VERBOSE, logTag, message)
        }

        /**
         * 输出详细日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun verbose(message: String, throwable: Throwable?) {
            log(VERBOSE, logTag, message, throwable)
        }

        /**
         * 输出调试日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun debug(message: String) {
            log(DEBUG, logTag, message)
        }

        /**
         * 输出调试日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun debug(message: String, throwable: Throwable?) {
            log(DEBUG, logTag, message, throwable)
        }

        /**
         * 输出信息日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun info(message: String) {
            log(INFO, logTag, message)
        }

        /**
         * 输出信息日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun info(message: String, throwable: Throwable?) {
            log(INFO, logTag, message, throwable)
        }

        /**
         * 输出警告日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun warn(message: String) {
            log(WARN, logTag, message)
        }

        /**
         * 输出警告日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun warn(message: String, throwable: Throwable?) {
            log(WARN, logTag, message, throwable)
        }

        /**
         * 输出错误日志 (使用默认TAG)
         * @param message 日志内容
         */
        @JvmStatic
        fun error(message: String) {
            log(ERROR, logTag, message)
        }

        /**
         * 输出错误日志和异常信息 (使用默认TAG)
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun error(message: String, throwable: Throwable?) {
            log(ERROR, logTag, message, throwable)
        }

        // 其他便捷方法

        /**
         * 输出JSON格式日志 (使用默认TAG)
         * @param json JSON字符串
         */
        @JvmStatic
        fun json(json: String) {
            logJson(logTag, json)
        }

        /**
         * 输出JSON格式日志和TAG
         * @param tag 日志标签
         * @param json JSON字符串
         */
        @JvmStatic
        fun json(tag: String, json: String) {
            logJson(tag, json)
        }

        /**
         * 输出JSONObject格式日志 (使用默认TAG)
         * @param jsonObject JSONObject
         */
        @JvmStatic
        fun json(jsonObject: JSONObject) {
            logJson(logTag, jsonObject.toString())
        }

        /**
         * 输出JSONObject格式日志和TAG
         * @param tag 日志标签
         * @param jsonObject JSONObject
         */
        @JvmStatic
        fun json(tag: String, jsonObject: JSONObject) {
            logJson(tag, jsonObject.toString())
        }

        /**
         * 输出JSONArray格式日志 (使用默认TAG)
         * @param jsonArray JSONArray
         */
        @JvmStatic
        fun json(jsonArray: JSONArray) {
            logJson(logTag, jsonArray.toString())
        }

        /**
         * 输出JSONArray格式日志和TAG
         * @param tag 日志标签
         * @param jsonArray JSONArray
         */
        @JvmStatic
        fun json(tag: String, jsonArray: JSONArray) {
            logJson(tag, jsonArray.toString())
        }

        /**
         * 测量方法执行时间 (使用默认TAG)
         * @param operationName 操作名称
         * @param block 要执行的操作
         * @return 操作的返回值
         */
        @JvmStatic
        fun <T> measureTime(operationName: String, block: () -> T): T {
            return measureExecutionTime(logTag, operationName, block)
        }

        /**
         * 测量方法执行时间
         * @param tag 日志标签
         * @param operationName 操作名称
         * @param block 要执行的操作
         * @return 操作的返回值
         */
        @JvmStatic
        fun <T> measureTime(tag: String, operationName: String, block: () -> T): T {
            return measureExecutionTime(tag, operationName, block)
        }

        /**
         * 条件日志记录 (使用默认TAG)
         * @param condition 条件
         * @param message lambda函数返回日志消息
         */
        @JvmStatic
        fun debugIf(condition: Boolean, message: () -> String) {
            // The lambda is only evaluated after these checks, so building the message costs
            // nothing when the log would be dropped. debug() checks the same conditions again.
            if (condition && loggable && logLevel <= DEBUG) {
                debug(message())
            }
        }

        /**
         * 条件日志记录
         * @param tag 日志标签
         * @param condition 条件
         * @param message lambda函数返回日志消息
         */
        @JvmStatic
        fun debugIf(tag: String, condition: Boolean, message: () -> String) {
            // Same gate as above. The message lambda only runs when the DEBUG output would
            // actually be printed.
            if (condition && loggable && logLevel <= DEBUG) {
                debug(tag, message())
            }
        }

        /**
         * 条件信息日志记录 (使用默认TAG)
         * @param condition 条件
         * @param message lambda函数返回日志消息
         */
        @JvmStatic
        fun infoIf(condition: Boolean, message: () -> String) {
            // The message lambda only runs when INFO output passes both the enabled flag and the
            // level check.
            if (condition && loggable && logLevel <= INFO) {
                info(message())
            }
        }

        /**
         * 条件信息日志记录
         * @param tag 日志标签
         * @param condition 条件
         * @param message lambda函数返回日志消息
         */
        @JvmStatic
        fun infoIf(tag: String, condition: Boolean, message: () -> String) {
            // Same gate as the untagged infoIf above.
            if (condition && loggable && logLevel <= INFO) {
                info(tag, message())
            }
        }

        // 以下是带指定TAG的完整方法

        /**
         * 输出详细日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun verbose(tag: String, message: String) {
            log(VERBOSE, tag, message)
        }

        /**
         * 输出详细日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun verbose(tag: String, message: String, throwable: Throwable?) {
            log(VERBOSE, tag, message, throwable)
        }

        /**
         * 输出调试日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun debug(tag: String, message: String) {
            log(DEBUG, tag, message)
        }

        /**
         * 输出调试日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun debug(tag: String, message: String, throwable: Throwable?) {
            log(DEBUG, tag, message, throwable)
        }

        /**
         * 输出信息日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun info(tag: String, message: String) {
            log(INFO, tag, message)
        }

        /**
         * 输出信息日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun info(tag: String, message: String, throwable: Throwable?) {
            log(INFO, tag, message, throwable)
        }

        /**
         * 输出警告日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun warn(tag: String, message: String) {
            log(WARN, tag, message)
        }

        /**
         * 输出警告日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun warn(tag: String, message: String, throwable: Throwable?) {
            log(WARN, tag, message, throwable)
        }

        /**
         * 输出错误日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun error(tag: String, message: String) {
            log(ERROR, tag, message)
        }

        /**
         * 输出错误日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun error(tag: String, message: String, throwable: Throwable?) {
            log(ERROR, tag, message, throwable)
        }

        // 简写方法 (指定TAG)

        /**
         * 输出详细日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun v(tag: String, message: String) {
            log(VERBOSE, tag, message)
        }

        /**
         * 输出详细日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun v(tag: String, message: String, throwable: Throwable?) {
            log(VERBOSE, tag, message, throwable)
        }

        /**
         * 输出调试日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun d(tag: String, message: String) {
            log(DEBUG, tag, message)
        }

        /**
         * 输出调试日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun d(tag: String, message: String, throwable: Throwable?) {
            log(DEBUG, tag, message, throwable)
        }

        /**
         * 输出信息日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun i(tag: String, message: String) {
            log(INFO, tag, message)
        }

        /**
         * 输出信息日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun i(tag: String, message: String, throwable: Throwable?) {
            log(INFO, tag, message, throwable)
        }

        /**
         * 输出警告日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun w(tag: String, message: String) {
            log(WARN, tag, message)
        }

        /**
         * 输出警告日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun w(tag: String, message: String, throwable: Throwable?) {
            log(WARN, tag, message, throwable)
        }

        /**
         * 输出错误日志 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         */
        @JvmStatic
        fun e(tag: String, message: String) {
            log(ERROR, tag, message)
        }

        /**
         * 输出错误日志和异常信息 (指定TAG)
         * @param tag 日志标签
         * @param message 日志内容
         * @param throwable 异常信息
         */
        @JvmStatic
        fun e(tag: String, message: String, throwable: Throwable?) {
            log(ERROR, tag, message, throwable)
        }

        // 私有内部方法

        /**
         * 内部日志记录方法
         */
        internal fun log(level: Int, tag: String, message: String, throwable: Throwable? = null) {
            // A higher level number means a more severe message, following the android.util.Log
            // constants. A call is dropped when its level is below logLevel, or when logging is
            // turned off.
            if (!loggable || level < logLevel) {
                return
            }

            // 添加调用信息和线程信息
            val formattedMessage = withCallerInfo(message)

            // 处理异常栈
            val finalMessage = if (throwable != null) {
                val sw = StringWriter()
                throwable.printStackTrace(PrintWriter(sw))
                val stackTrace = sw.toString()
                "$formattedMessage\n$stackTrace"
            } else {
                formattedMessage
            }

            // 分段输出长日志
            printChunked(level, tag, finalMessage, throwable)
        }

        /**
         * 记录JSON格式日志
         */
        private fun logJson(tag: String, json: String) {
            // JSON output is always sent at DEBUG, so it is suppressed once the minimum level is
            // raised above DEBUG.
            if (!loggable || logLevel > DEBUG) {
                return
            }

            // 格式化JSON
            val formattedJson = if (formatJson) {
                prettyJson(json)
            } else {
                json
            }

            // 添加调用信息和标记
            val message = withCallerInfo("JSON: \n  $formattedJson")

            // 分段输出长日志
            printChunked(DEBUG, tag, message, null)
        }

        /**
         * 格式化JSON字符串
         */
        private fun prettyJson(json: String): String {
            return try {
                // Only the trimmed text's first character picks the parser. Anything that starts
                // with neither "{" nor "[" is returned as is, untrimmed and not validated.
                val trimmedJson = json.trim()
                when {
                    trimmedJson.startsWith("{") -> {
                        val jsonObject = JSONObject(trimmedJson)
                        // Indenting is done by JSONObject.toString(int), so jsonIndent sets the
                        // number of spaces per nesting level.
                        jsonObject.toString(jsonIndent)
                    }
                    trimmedJson.startsWith("[") -> {
                        val jsonArray = JSONArray(trimmedJson)
                        jsonArray.toString(jsonIndent)
                    }
                    else -> json
                }
            } catch (e: JSONException) {
                "Invalid JSON: $json\nJSONException: ${e.message}"
            } catch (e: Exception) {
                "Error formatting JSON: $json\nException: ${e.message}"
            }
        }

        /**
         * 添加调用类、方法和线程信息到日志消息
         */
        private fun withCallerInfo(message: String): String {
            // 如果没有启用任何额外信息，直接返回原消息
            if (!showMethodInfo && !showThreadInfo) {
                return message
            }

            // 构建调用信息
            val info = StringBuilder(128) // 预分配合理的容量

            // 添加线程信息
            if (showThreadInfo) {
                val thread = Thread.currentThread()
                // The name and the id are both shown because thread names need not be unique.
                info.append("[${thread.name}/${thread.id}] ")
            }

            // 添加方法调用信息
            if (showMethodInfo) {
                // Reading the stack trace is wrapped so that a failure there only drops the caller
                // info and never stops the log call itself.
                try {
                    // 直接获取当前线程的栈追踪
                    val stackTraces = Thread.currentThread().stackTrace

                    // This stays false until a logger frame is seen; if no frame follows the
                    // logger frames, callerElement stays null and no method info is appended.
                    var foundCurrentClass = false
                    var callerElement: StackTraceElement? = null

                    // 查找日志工具类之后的第一个调用者元素
                    for (element in stackTraces) {
                        val className = element.className

                        // The match is a substring test, so any class whose name contains this
                        // class's full name also counts as part of the logger; this covers the
                        // companion class, whose name is this name plus "$Companion". Frames
                        // before the first logger frame, such as the stack-trace call itself, are
                        // skipped, and the first frame after the logger frames is taken as the
                        // caller.
                        if (className.contains(OpLogUtil::class.java.name)) {
                            foundCurrentClass = true
                        } else if (foundCurrentClass) {
                            callerElement = element
                            break
                        }
                    }

                    // 添加精简的调用信息
                    callerElement?.let {
                        // Only the simple class name is kept. For example, "com.game.a.Foo" with
                        // method bar on line 42 gives "[Foo.bar():42] ". A lambda or inner class
                        // keeps its "$" suffix, because only the dot is used as the split point.
                        val methodInfo = "[${it.className.substringAfterLast(".")}.${it.methodName}():${it.lineNumber}] "
                        info.append(methodInfo)
                    }
                } catch (e: Exception) {
                    // 出现异常时不添加调用信息
                }
            }

            info.append(message)
            return info.toString()
        }

        /**
         * 分段打印长日志
         */
        private fun printChunked(level: Int, tag: String, message: String, throwable: Throwable?) {
            // 如果消息不超过最大长度，直接打印
            if (message.length <= maxLogLength) {
                // Messages at or under the limit go out as a single Log call, with no chunk
                // numbering.
                printLog(level, tag, message, throwable)
                return
            }

            // 按最大长度分块
            var i = 0
            var chunkIndex = 1
            val length = message.length

            while (i < length) {
                // This clamps the last chunk to the end of the message. It assumes maxLogLength is
                // positive: at zero this slice is empty and i never advances, and a negative value
                // makes substring throw.
                val end = if (i + maxLogLength > length) length else i + maxLogLength

                // 提取当前块
                var chunk = message.substring(i, end)

                // 如果不是第一块，添加块序号标记
                if (chunkIndex > 1) {
                    // The total is a ceiling division. For example, a length of 9000 with a
                    // maximum of 4000 gives (9000 + 3999) / 4000 = 3, so the chunks are tagged
                    // "[2/3]" and "[3/3]". The first chunk gets no tag, and the prefix is added
                    // after slicing, so a tagged chunk is longer than maxLogLength.
                    chunk = "[${chunkIndex}/${(length + maxLogLength - 1) / maxLogLength}] $chunk"
                }

                // 最后一块包含异常信息
                val chunkThrowable = if (end == length) throwable else null

                // 打印当前块
                printLog(level, tag, chunk, chunkThrowable)

                chunkIndex++
                i = end
            }
        }

        /**
         * 打印日志
         */
        private fun printLog(level: Int, tag: String, message: String, throwable: Throwable?) {
            // Levels that match none of the six constants print nothing, with no error.
            when (level) {
                VERBOSE -> if (throwable != null) {
                    Log.v(tag, message, throwable)
                } else {
                    Log.v(tag, message)
                }
                DEBUG -> if (throwable != null) {
                    Log.d(tag, message, throwable)
                } else {
                    Log.d(tag, message)
                }
                INFO -> if (throwable != null) {
                    Log.i(tag, message, throwable)
                } else {
                    Log.i(tag, message)
                }
                WARN -> if (throwable != null) {
                    Log.w(tag, message, throwable)
                } else {
                    Log.w(tag, message)
                }
                ERROR -> if (throwable != null) {
                    Log.e(tag, message, throwable)
                } else {
                    Log.e(tag, message)
                }
                // ASSERT maps to Log.wtf. No public method here logs at ASSERT, so only
                // setLogLevel can refer to it.
                ASSERT -> if (throwable != null) {
                    Log.wtf(tag, message, throwable)
                } else {
                    Log.wtf(tag, message)
                }
            }
        }

        /**
         * 性能测量工具（使用指定的TAG）
         */
        fun <T> measureExecutionTime(tag: String, operationName: String, action: () -> T): T {
            // This is wall-clock time, so a change to the system clock during the action skews the
            // result. If action throws, the exception propagates and no timing line is logged.
            val startTime = System.currentTimeMillis()
            val result = action()
            val endTime = System.currentTimeMillis()

            // The timing line goes through log(), so it carries caller and thread info. It is
            // dropped when the level is above DEBUG, but the action still runs.
            log(DEBUG, tag, "$operationName took ${endTime - startTime}ms", null)

            return result
        }
    }
}
