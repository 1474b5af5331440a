/*
 * Builds a POST report request for one report id, its URL joining https: with the configured
 * apiUrl and reportEndpoint, its body from owner.buildTimeLimitParams. Success passes SUCCESS, the
 * request id and the parsed response to callback; failure passes FAILURE with two nulls, dropping
 * status and message. Without a callback both outcomes are silently ignored.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class ReportRequest3 extends AdRequest2<DefaultSuccessResponse> {

    public final long reportId;

    public ReportRequest3(final long reportId, final AdContextHolder adParams) {
        super(adParams, DefaultSuccessResponse.class, null);
        this.reportId = reportId;
    }

    @Override
    public HttpRequest<DefaultSuccessResponse> buildRequest() {
        return new HttpRequest<>(
            HttpMethod.POST,
            "https:" + AppConfig.INSTANCE.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gateway.example/api/")
                + AppConfig.INSTANCE.getSdkConfigHolder().getStringOrDefault("reportEndpoint", "report"),
            owner.buildTimeLimitParams(reportId),
            new ResponseCallback<DefaultSuccessResponse>() {
                @Override
                public void onSuccess(final String requestId, final String requestFor, final DefaultSuccessResponse response) {


                    if (callback != null) {
                        callback.onResult(ResultCode.SUCCESS, requestId, response);
                    }
                }

                @Override
                public void onFailure(final String requestId, final int status, final String message) {


                    if (callback != null) {
                        callback.onResult(ResultCode.FAILURE, null, null);
                    }
                }
            }
        );
    }

    @Override
    public Class<DefaultSuccessResponse> getResponseClass() {
        return DefaultSuccessResponse.class;
    }

    @Override
    public Function1<String, DefaultSuccessResponse> getParser() {
        return DefaultSuccessResponse::fromJsonString;
    }

    @Override
    public boolean isForceSend() {
        return false;
    }
}
