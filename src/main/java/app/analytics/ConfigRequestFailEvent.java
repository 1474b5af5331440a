/*
 * Shared INSTANCE event key for a config request whose response came back as failed.
 */
package app.analytics;

public final class ConfigRequestFailEvent extends AbEventKey {
    public static final ConfigRequestFailEvent INSTANCE = new ConfigRequestFailEvent();

    public ConfigRequestFailEvent() {
        super("ab_req_config_fail", "SDK请求配置响应失败");
    }
}
