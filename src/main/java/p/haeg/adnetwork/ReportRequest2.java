/*
 * Sends a high-CPM incident report as a POST and maps the outcome to a ResultCode on the base
 * class callback. The URL joins "https:" with the configured "apiUrl" and "reportEndpoint" values,
 * each of which falls back to a built-in default. The body comes from owner.buildHighCpmParams.
 * Responses are parsed with DefaultSuccessResponse.fromJsonString.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class ReportRequest2 extends AdRequest2<DefaultSuccessResponse> {

    public HighCpmMonitor.HighCpmIncidentInfo reportData;

    public ReportRequest2(HighCpmMonitor.HighCpmIncidentInfo data, AdContextHolder adParams) {
        super(adParams, DefaultSuccessResponse.class, null);
        this.reportData = data;
    }

    @Override
    public HttpRequest<DefaultSuccessResponse> buildRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AppConfig.instance.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gw.reports.example/api/")
                        + AppConfig.instance.getSdkConfigHolder().getStringOrDefault("reportEndpoint", "report"),
                owner.buildHighCpmParams(reportData),
                new ResponseCallback<DefaultSuccessResponse>() {
                    @Override
                    public void onSuccess(String requestId, String response, DefaultSuccessResponse parsedData) {
                        if (callback != null) {
                            callback.onResult(ResultCode.SUCCESS, requestId, parsedData);
                        }
                    }

                    @Override
                    public void onFailure(String requestId, int code, String body) {
                        if (callback != null) {
                            // The HTTP code and body are dropped; the callback gets FAILURE with a
                            // null ID and null data.
                            callback.onResult(ResultCode.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    @Override
    public boolean isForceSend() {
        return false;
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
    public void releaseLoader() {
        super.releaseLoader();
        this.reportData = null;
    }
}
