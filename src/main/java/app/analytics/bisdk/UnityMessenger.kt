package app.analytics.bisdk

import com.game.opsdk.utils.log.OpLogUtil

/**
 * Unity 消息发送工具类
 * <p>
 * 提供向 Unity 游戏引擎发送消息的静态方法
 * 使用 GameObject 方式
 * </p>
 */
internal abstract class UnityMessenger {

    /**
     * Both methods look up UnityPlayer by reflection on every call, so there is no compile-time
     * dependency on Unity.
     */
    companion object {
        /**
         * 向 Unity 发送回调消息
         * <p>
         * 向 Unity 引擎发送 JSON 格式的消息
         * 目标 GameObject: "NativeGameObjectHandler"
         * 回调方法: "OnCallbackReceived"
         * </p>
         *
         * @param jsonData JSON 格式的消息数据
         */
        fun sendCallbackToUnity(jsonData: String) {
            try {
                // If the Unity player class is missing, the message is dropped and only a warning
                // is logged.
                val unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer")

                // 反射调用 UnitySendMessage
                val unitySendMessageMethod = unityPlayerClass.getMethod(
                    "UnitySendMessage", String::class.java,  // gameObjectName
                    String::class.java,  // methodName
                    String::class.java // message
                )

                // 静态方法，第一个参数为 null
                unitySendMessageMethod.invoke(
                    null,
                    "NativeGameObjectHandler",  // GameObject 名称
                    "OnCallbackReceived",  // 回调方法名
                    jsonData // 消息数据
                )
                OpLogUtil.d("NativeGameObjectHandler", "Sent message to Unity: $jsonData")
            } catch (e: ClassNotFoundException) {
                // A missing class is logged as a warning, but a missing method or a failed call is
                // logged as an error.
                OpLogUtil.w(
                    "NativeGameObjectHandler",
                    "UnityPlayer class not found. This is normal if not running in Unity environment.",
                    e
                )
            } catch (e: NoSuchMethodException) {
                OpLogUtil.e("NativeGameObjectHandler", "UnitySendMessage method not found", e)
            } catch (e: Exception) {
                OpLogUtil.e("NativeGameObjectHandler", "Failed to send message to Unity", e)
            }
        }

        /**
         * 向 Unity 发送通用消息
         * <p>
         * 向 Unity 引擎发送 JSON 格式的消息
         * 目标 GameObject: "NativeGameObjectHandler"
         * 回调方法: "OnSendMessage"
         * </p>
         *
         * @param jsonData JSON 格式的消息数据
         */
        fun sendMessageToUnity(jsonData: String) {
            try {
                // Same lookup as sendCallbackToUnity; only the Unity method name differs.
                val unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer")

                // 反射调用 UnitySendMessage
                val unitySendMessageMethod = unityPlayerClass.getMethod(
                    "UnitySendMessage", String::class.java,  // gameObjectName
                    String::class.java,  // methodName
                    String::class.java // message
                )

                // 静态方法，第一个参数为 null
                unitySendMessageMethod.invoke(
                    null,
                    "NativeGameObjectHandler",  // GameObject 名称
                    "OnSendMessage",  // 消息处理方法名
                    jsonData // 消息数据
                )
                OpLogUtil.d("NativeGameObjectHandler", "Sent message to Unity: $jsonData")
            } catch (e: ClassNotFoundException) {
                OpLogUtil.w(
                    "NativeGameObjectHandler",
                    "UnityPlayer class not found. This is normal if not running in Unity environment.",
                    e
                )
            } catch (e: NoSuchMethodException) {
                OpLogUtil.e("NativeGameObjectHandler", "UnitySendMessage method not found", e)
            } catch (e: Exception) {
                OpLogUtil.e("NativeGameObjectHandler", "Failed to send message to Unity", e)
            }
        }
    }
}
