/*
 * Fetches a blocklist config.json whose path is built from a key, and reports the outcome through
 * the callback held by the CallbackAdLoader base. The request it builds is a GET with no parser
 * and no response class, and isForceSend returns true. A 403 answer becomes FAILURE_AND_STOP with
 * an error log; any other failure becomes FAILURE after a config-failure report.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import kotlin.jvm.functions.Function1;

public class BlocklistConfigLoader extends CallbackAdLoader<Object> {
    /**
     * Stays null until setGeoedgeKey receives a non-empty value; while null, the URL contains the
     * text "null" in place of the key.
     */
    public String geoedgeKey;

    public BlocklistConfigLoader(String geoedgeKey, AdContextHolder adParams, Class<Object> responseType, ResultCallback2<Object> callback) {
        super(adParams, responseType, callback);
        setGeoedgeKey(geoedgeKey);
    }


    @Override
    public Function1<String, Object> getParser() {
        return null;
    }

    @Override
    public boolean isForceSend() {
        return true;
    }

    public void setGeoedgeKey(String geoedgeKey) {
        // Null or empty input is ignored, so an earlier key is kept rather than cleared.
        if (geoedgeKey != null && !TextUtils.isEmpty(geoedgeKey)) {
            this.geoedgeKey = geoedgeKey;
        }
    }

    @Override
    public HttpRequest<Object> buildRequest() {
        String url = "https://rumcdn.geoedge.be/" + this.geoedgeKey + "/config.json";
        return new HttpRequest<>(HttpMethod.GET, url, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(String requestId, String url, Object data) {
                if (BlocklistConfigLoader.this.getCallback() != null) {
                    BlocklistConfigLoader.this.getCallback().onResult(ResultCode.SUCCESS, requestId, data);
                }
            }

            @Override
            public void onFailure(String requestId, int responseCode, String errorMsg) {
                ResultCode code = ResultCode.FAILURE;
                // 403 is singled out as a stop signal and is not passed to reportConfigFailure;
                // every other code, such as 404 or 500, is reported and returned as plain FAILURE.
                if (responseCode == 403) {
                    code = ResultCode.FAILURE_AND_STOP;
                    MibeFenLog.error("Warning: Sentinel SDK is Inactive OR Arrived at Impressions Quota");
                } else {
                    BlocklistConfigLoader.this.reportConfigFailure("Blocklist", "ge_bl_exist", responseCode, errorMsg);
                }
                if (BlocklistConfigLoader.this.getCallback() != null) {
                    // On failure the second argument carries readable error text instead of a
                    // request id, and data is null; for example code 500 with message x gives a
                    // newline followed by "Error Code: 500, message: x".
                    BlocklistConfigLoader.this.getCallback().onResult(code, "\nError Code: " + responseCode + ", message: " + errorMsg, null);
                }
            }
        });
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

}
