/*
 * Fetches a remote JavaScript SDK file with a GET request and hands the outcome to the stored
 * callback, if one is set. With no parser and no response class supplied, the response object is
 * passed to the callback as it arrives.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class GeoedgeSdkLoader extends CallbackAdLoader<Object> {

    public GeoedgeSdkLoader(AdContextHolder adParams, Class<Object> clazz, ResultCallback2<Object> response) {
        super(adParams, clazz, response);
    }

    @Override
    public HttpRequest<Object> buildRequest() {
        return new HttpRequest<>(HttpMethod.GET, "https://rumcdn.geoedge.be/sdk/v1/sdk.min.js", new ResponseCallback<Object>() {
            @Override
            public void onSuccess(String url, String sdk, Object response) {
                if (getCallback() != null) {
                    getCallback().onResult(ResultCode.SUCCESS, url, response);
                }
            }

            @Override
            public void onFailure(String url, int errorCode, String error) {
                // The failure is reported before the callback check, so it is recorded even when
                // no callback is set. The callback then gets a message such as "\nError Code: 404,
                // message: Not Found" and a null result.
                reportConfigFailure("Wrapper", "ge_sdk_w_exist", errorCode, error);
                if (getCallback() != null) {
                    final String errorMessage = "\nError Code: " + errorCode + ", message: " + error;
                    getCallback().onResult(ResultCode.FAILURE, errorMessage, null);
                }
            }
        });
    }

    @Override
    public Function1<String, Object> getParser() {
        return null;
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public boolean isForceSend() {
        return true;
    }
}
