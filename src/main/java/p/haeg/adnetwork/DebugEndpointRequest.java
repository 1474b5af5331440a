/*
 * Posts the general config validation JSON to a debug endpoint and relays the outcome to the
 * request's callback. The URL is "https:" followed by the configured apiUrl and dbgEndpoint
 * values, each with a built-in default, so a configured apiUrl must start with "//". Response
 * bodies are parsed into DefaultSuccessResponse through fromJsonString.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class DebugEndpointRequest extends AdRequest2<DefaultSuccessResponse> {
    public DebugEndpointRequest(AdContextHolder adParams, Class<DefaultSuccessResponse> cls, ResultCallback2<DefaultSuccessResponse> resultCallback2) {
        super(adParams, cls, resultCallback2);
    }

    @Override
    public HttpRequest<DefaultSuccessResponse> buildRequest() {
        AppConfig appConfig = AppConfig.instance;
        // With neither key set, the two defaults are joined as written, the api default followed
        // by "debug".
        return new HttpRequest<>(HttpMethod.POST, "https:" + appConfig.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gw.service.example/api/") + appConfig.getSdkConfigHolder().getStringOrDefault("dbgEndpoint", "debug"), owner.getGeneralConfigValidateJson(), new ResponseCallback<DefaultSuccessResponse>() {
            @Override
            public void onSuccess(String str, String str2, DefaultSuccessResponse defaultSuccessResponse) {
                // The callback may be null; results are then dropped.
                ResultCallback2<DefaultSuccessResponse> resultCallback2 = DebugEndpointRequest.this.callback;
                if (resultCallback2 != null) {
                    resultCallback2.onResult(ResultCode.SUCCESS, str, defaultSuccessResponse);
                }
            }

            @Override
            public void onFailure(String str, int i, String str2) {
                ResultCallback2<DefaultSuccessResponse> resultCallback2 = DebugEndpointRequest.this.callback;
                if (resultCallback2 != null) {
                    // Failure reports only the code; the url, status and message received here are
                    // not passed on.
                    resultCallback2.onResult(ResultCode.FAILURE, null, null);
                }
            }
        });
    }

    @Override
    public Class<DefaultSuccessResponse> getResponseClass() {
        return DefaultSuccessResponse.class;
    }

    @Override
    public Function1<String, DefaultSuccessResponse> getParser() {
        return new Function1() {
            @Override
            public final Object invoke(Object obj) {
                // The body string is turned into a DefaultSuccessResponse by its own
                // fromJsonString.
                return DefaultSuccessResponse.fromJsonString((String) obj);
            }
        };
    }

    @Override
    public boolean isForceSend() {
        return false;
    }
}
