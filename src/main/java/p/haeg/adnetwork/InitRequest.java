/*
 * Builds the POST request that sends the holder's ad content to the init endpoint, whose URL comes
 * from the SDK config with defaults. A success hands the parsed response and context to the
 * callback with SUCCESS. A failure first logs an analytics event with the status, the message and
 * the session duration, then reports FAILURE with null values.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class InitRequest extends AdRequest2<DefaultSuccessResponse> {

    public final JsonBuilder requestConfig;

    public InitRequest(AdContextHolder adParams, Class<DefaultSuccessResponse> responseClass, ResultCallback2<DefaultSuccessResponse> callback) {
        super(adParams, responseClass, callback);
        // The body is read from the holder once here, and every HttpRequest rebuilt by getRequest
        // reuses it.
        this.requestConfig = adParams.getAdContent();
    }

    @Override
    public HttpRequest<DefaultSuccessResponse> buildRequest() {
        // The parts are joined without separators, so apiUrl must begin with // and end with / for
        // the result to form a valid https URL.
        return new HttpRequest<DefaultSuccessResponse>(HttpMethod.POST, "https:" + AppConfig.instance.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gateway.example/api/") + AppConfig.instance.getSdkConfigHolder().getStringOrDefault("initEndpoint", "init"), requestConfig, new ResponseCallback<DefaultSuccessResponse>() {
            @Override
            public void onSuccess(String context, String pageUrl, DefaultSuccessResponse sdkResponse) {
                // The callback is null after releaseLoader, and then the outcome is dropped
                // silently.
                if (callback != null) {
                    callback.onResult(ResultCode.SUCCESS, context, sdkResponse);
                }
            }

            @Override
            public void onFailure(String url, int responseCode, String errorMessage) {
                // The event carries a new context built from the owner and its impression id.
                AnalyticsReporter.logEventWithParams(
                        ErrorReason.REQUEST_FAILED,
                        "Impression Failed,  Session duration in seconds: " + AppContext.getInstance().getSessionDurationSeconds()
                                + " Code: " + responseCode + " Message: " + errorMessage, new AdContextHolder(owner, owner.impressionId)
                );
                if (callback != null) {
                    callback.onResult(ResultCode.FAILURE, null, null);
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
        // Response bodies are parsed by DefaultSuccessResponse.fromJsonString rather than left to
        // the default null parser.
        return DefaultSuccessResponse::fromJsonString;
    }

    @Override
    public boolean isForceSend() {
        return false;
    }
}
