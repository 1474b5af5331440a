/*
 * Sends an event as a POST whose body is the owner's config JSON, and reports the parsed response,
 * or a failure, to the optional callback.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class ApiEventRequest extends AdRequest2<DefaultSuccessResponse> {

    public ApiEventRequest(AdContextHolder adParams, Class<DefaultSuccessResponse> responseClass, ResultCallback2<DefaultSuccessResponse> callback) {
        super(adParams, responseClass, callback);
    }

    @Override
    public HttpRequest<DefaultSuccessResponse> buildRequest() {
        // The URL is "https:" followed by the apiUrl and evEndpoint settings, each read from SDK
        // config with a default, so a configured apiUrl must be scheme-relative and begin with //.
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AppConfig.instance.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gw.adsdk.example/api/") +
                        AppConfig.instance.getSdkConfigHolder().getStringOrDefault("evEndpoint", "event"),
                owner.buildJsonForConfig(),
                new ResponseCallback<DefaultSuccessResponse>() {
                    @Override
                    public void onSuccess(String requestId, String response, DefaultSuccessResponse parsedResponse) {
                        // With no callback the result is dropped.
                        if (callback != null) {
                            callback.onResult(ResultCode.SUCCESS, requestId, parsedResponse);
                        }
                    }

                    @Override
                    public void onFailure(String requestId, int code, String response) {
                        if (callback != null) {
                            // The status code and body are dropped; the callback sees only FAILURE
                            // with a null id and a null response.
                            callback.onResult(ResultCode.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    @Override
    public boolean isForceSend() {
        return true;
    }

    @Override
    public Class<DefaultSuccessResponse> getResponseClass() {
        return DefaultSuccessResponse.class;
    }

    @Override
    public Function1<String, DefaultSuccessResponse> getParser() {
        // Response text is parsed with DefaultSuccessResponse.fromJsonString.
        return DefaultSuccessResponse::fromJsonString;
    }
}
