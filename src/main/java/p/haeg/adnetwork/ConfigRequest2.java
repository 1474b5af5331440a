/*
 * Builds a POST request for SDK configuration and passes its outcome to the callback given to the
 * constructor. The URL is "https:" followed by the configured apiUrl and sdkAbtEndpoint, each with
 * a default. The body comes from owner.buildJsonForConfig. isForceSend returns true.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class ConfigRequest2 extends CallbackAdLoader<Object> {

    public ConfigRequest2(AdContextHolder params, Class<Object> clazz, ResultCallback2<Object> callback) {
        super(params, clazz, callback);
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

    /**
     * The defaults start with "//" and carry no scheme, which is why "https:" is prepended. The
     * two settings are joined with no separator, so the slash must come from one of them.
     */
    @Override
    public HttpRequest<Object> buildRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" +
                        AppConfig.instance.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gw.sdkservice.example/api/") +
                        AppConfig.instance.getSdkConfigHolder().getStringOrDefault("sdkAbtEndpoint", "v1/config/sdkabt"),
                owner.buildJsonForConfig(),
                new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(String url, String rawResponse, Object parsedResponse) {
                        if (getCallback() != null) {
                            getCallback().onResult(ResultCode.SUCCESS, url, parsedResponse);
                        }
                    }

                    @Override
                    public void onFailure(String url, int errorCode, String errorMessage) {
                        if (getCallback() != null) {
                            getCallback().onResult(ResultCode.FAILURE, "\nError Code: " + errorCode + ", message: " + errorMessage, null);
                        }
                    }
                });
    }
}
