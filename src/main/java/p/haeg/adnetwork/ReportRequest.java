/*
 * Fire-and-forget report: posts owner.buildJson() to "https:" followed by the configured apiUrl
 * and reportEndpoint values, each with a default. No callback is passed up and both response
 * handlers are empty, so neither success nor failure reaches the caller; the parser still turns a
 * body into a DefaultSuccessResponse.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class ReportRequest extends CallbackAdLoader<DefaultSuccessResponse> {
    public ReportRequest(AdContextHolder adParams) {
        super(adParams, DefaultSuccessResponse.class, null);
    }

    @Override
    public HttpRequest<DefaultSuccessResponse> buildRequest() {
        AppConfig appConfig = AppConfig.instance;
        // A configured apiUrl must start with "//", since only "https:" is put in front of it.
        return new HttpRequest<>(HttpMethod.POST, "https:" + appConfig.getSdkConfigHolder().getStringOrDefault("apiUrl", "//gw.service.example/api/") + appConfig.getSdkConfigHolder().getStringOrDefault("reportEndpoint", "report"), owner.buildJson(), new ResponseCallback<DefaultSuccessResponse>() {
            @Override
            public void onSuccess(String str, String str2, DefaultSuccessResponse defaultSuccessResponse) {
            }

            @Override
            public void onFailure(String str, int i, String str2) {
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
                return DefaultSuccessResponse.fromJsonString((String) obj);
            }
        };
    }

    @Override
    public boolean isForceSend() {
        return false;
    }
}
