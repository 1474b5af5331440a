/*
 * Shared INSTANCE event key logged when the SDK sends its config fetch request.
 */
package app.analytics;

public final class ConfigRequestEvent extends AbEventKey {
    public static final ConfigRequestEvent INSTANCE = new ConfigRequestEvent();

    public ConfigRequestEvent() {
        super("ab_req_config", "SDK向服务器发起抓取配置请求");
    }
}
