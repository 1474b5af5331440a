/*
 * Sends one click-threshold item to the reporting endpoint as a POST and reports the outcome
 * through the request's callback. The URL joins "https:" with the configured apiUrl and the
 * reportEndpoint path, each falling back to its built-in default when not configured. The body
 * comes from owner.buildClickThresholdParams, and responses are parsed with
 * DefaultSuccessResponse.fromJsonString.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import kotlin.jvm.functions.Function1;

public class ClickThresholdReportRequest extends AdRequest2<DefaultSuccessResponse> {

    public final ClickThresholdData.ClickThresholdItem clickThresholdItem;

    public ClickThresholdReportRequest(
            @NonNull ClickThresholdData.ClickThresholdItem clickThresholdItem,
            @NonNull AdContextHolder params) {
        super(params, DefaultSuccessResponse.class, null);
        this.clickThresholdItem = clickThresholdItem;
    }

    @NonNull
    @Override
    public HttpRequest<DefaultSuccessResponse> buildRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AppConfig.INSTANCE.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gw.adservice.example/api/")
                        + AppConfig.INSTANCE.getSdkConfigHolder().getStringOrDefault("reportEndpoint", "report"),
                owner.buildClickThresholdParams(clickThresholdItem),
                new ResponseCallback<DefaultSuccessResponse>() {
                    @Override
                    public void onSuccess(String requestId, String code, DefaultSuccessResponse data) {
                        if(callback != null) {
                            callback.onResult(ResultCode.SUCCESS, requestId, data);
                        }
                    }

                    @Override
                    public void onFailure(String requestId, int code, String message) {
                        // Failure drops the request id, status code and message; the callback
                        // learns only FAILURE, with null id and data.
                        if(callback != null) {
                            callback.onResult(ResultCode.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    @NonNull
    @Override
    public Class<DefaultSuccessResponse> getResponseClass() {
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
