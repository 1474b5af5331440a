/*
 * Builds a POST to the report endpoint and passes the outcome to callback as a ResultCode. The
 * address is "https:" followed by the apiUrl value and then the reportEndpoint value, each read
 * from the SDK config holder with a default when unset. The body comes from
 * owner.getSettingMonitorJson with the three flags. Responses are parsed with
 * DefaultSuccessResponse.fromJsonString.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function1;

/**
 * Sends an ad's monitor report: its tag, html and urls (or its content) with the blocking details,
 * or marked as a sample. The body is built when the request is made.
 */
public class ReportRequest4 extends AdRequest2<DefaultSuccessResponse> {

    /**
     * The three flags are passed unchanged to getSettingMonitorJson, in this order.
     */
    public final boolean includeHtml;
    public final boolean isSample;
    public final boolean tagOnly;

    public ReportRequest4(boolean includeHtml, boolean isSample, boolean tagOnly, AdContextHolder params,
                          Class<DefaultSuccessResponse> responseClass, ResultCallback2<DefaultSuccessResponse> callback) {
        super(params, responseClass, callback);
        this.includeHtml = includeHtml;
        this.isSample = isSample;
        this.tagOnly = tagOnly;
    }

    @NonNull
    @Override
    public HttpRequest<DefaultSuccessResponse> buildRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AppConfig.INSTANCE.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gw.adservice.example/api/")
                        + AppConfig.INSTANCE.getSdkConfigHolder().getStringOrDefault("reportEndpoint", "report"),
                owner.getSettingMonitorJson(includeHtml, isSample, tagOnly),
                new ResponseCallback<DefaultSuccessResponse>() {
                    @Override
                    public void onSuccess(String requestId, String code, DefaultSuccessResponse data) {
                        // A null callback means the result is dropped.
                        if (callback != null) {
                            callback.onResult(ResultCode.SUCCESS, requestId, data);
                        }
                    }

                    @Override
                    public void onFailure(String requestId, int code, String message) {
                        // A failure gives the callback no request id and no data, and the status
                        // code and message are not passed on.
                        if (callback != null) {
                            callback.onResult(ResultCode.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    @NonNull
    @Override
    public Class<DefaultSuccessResponse> getResponseClass() {
        // Always DefaultSuccessResponse, whatever class was given to the constructor.
        return DefaultSuccessResponse.class;
    }

    @NonNull
    @Override
    public Function1<String, DefaultSuccessResponse> getParser() {
        return DefaultSuccessResponse::fromJsonString;
    }

    @Override
    public boolean isForceSend() {
        return false;
    }
}
