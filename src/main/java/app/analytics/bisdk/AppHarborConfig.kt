package app.analytics.bisdk

/**
 * SDK 内部集成配置（非外部可配置，直接集成到 SDK 代码中）
 */
object AppHarborConfig {
    /**
     * SDK 版本号
     */
    const val sdkVersion: String = "v3.1"

    /**
     * 参数名
     * 用于读取 AppHarbor 的 API Key
     */
    const val apiKeyName: String = "mibefen_apikey"

    /**
     * 参数名
     * 用于控制 AppHarbor 语音提示
     */
    const val voiceSwitchName: String = "mibefen_voice_switch"
}
