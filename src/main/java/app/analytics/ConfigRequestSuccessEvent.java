/*
 * Shared INSTANCE event key for a config request whose response came back successfully.
 */
package app.analytics;

public final class ConfigRequestSuccessEvent extends AbEventKey {
    public static final ConfigRequestSuccessEvent INSTANCE = new ConfigRequestSuccessEvent();

    public ConfigRequestSuccessEvent() {
        super("ab_req_config_suc", "SDK请求配置响应成功");
    }
}
