/*
 * Builds the GET request for SDK configuration and reports the outcome through the loader's
 * callback. The URL is the configured API base and endpoint after "https:", then "/v10" in debug
 * mode, then "/android". On success the message and data go to the callback with SUCCESS. On
 * failure the error is first reported under a fixed config tag, then passed on as FAILURE with an
 * error-code text and null data. isForceSend always returns true.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class SdkConfigRequest extends CallbackAdLoader<Object> {

    public SdkConfigRequest(AdContextHolder o, Class<Object> responseClass, ResultCallback2<Object> callback) {
        super(o, responseClass, callback);
    }

    @Override
    public HttpRequest<Object> buildRequest() {
        StringBuilder url = new StringBuilder();
        AppConfig appConfig = AppConfig.instance;


        url.append("https:");
        // The base value is appended directly after "https:", so it is expected to start with "//"
        // as the default does; each default applies when the config holder lacks the key.
        url.append(appConfig.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gateway.example/api/"));
        url.append(appConfig.getSdkConfigHolder().getStringOrDefault("sdkConfigEndpoint", "sdk_config"));
        url.append(AdSdkManager.instance.isDebugMode() ? "/v10" : "");
        url.append("/android");

        return new HttpRequest<>(
                HttpMethod.GET,
                url.toString(),
                new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(String message, String code, Object data) {
                        // The callback may be null, in which case success is dropped silently;
                        // failures are still reported before this check.
                        if (getCallback() != null) {
                            getCallback().onResult(ResultCode.SUCCESS, message, data);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode, String rawError) {
                        reportConfigFailure("SDK Config", "ge_sdk_c_exist", errorCode, rawError);
                        if (getCallback() != null) {
                            // The message begins with a newline and carries the numeric code and
                            // raw error; data is always null on failure.
                            getCallback().onResult(ResultCode.FAILURE, "\nError Code: " + errorCode + ", message: " + rawError, null);
                        }
                    }
                }
        );
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public Function1<String, Object> getParser() {
        return null;
    }

    @Override
    public boolean isForceSend() {
        return true;
    }

    public boolean isDebugMode() {
        return AdSdkManager.instance.isDebugMode();
    }
}
