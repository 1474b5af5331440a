/*
 * Shared INSTANCE event key for a config response that succeeded but carried malformed data.
 */
package app.analytics;

public final class ConfigDataErrorEvent extends AbEventKey {
    public static final ConfigDataErrorEvent INSTANCE = new ConfigDataErrorEvent();

    public ConfigDataErrorEvent() {
        super("ab_req_config_data_error", "SDK请求配置响应成功，但是数据异常");
    }
}
