// Stand-in for Prebid Mobile SDK class BaseNetworkTask: a finished request to the Prebid server and its response.
package org.prebid.mobile.rendering.networking;

public class BaseNetworkTask {
    /** A request's result: the response text. */
    public static class GetUrlResult {
        public String responseString;

        public GetUrlResult(String responseString) { this.responseString = responseString; }
    }

    private final GetUrlResult result;

    public BaseNetworkTask(String responseString) { this.result = new GetUrlResult(responseString); }

    public GetUrlResult get() { return result; }
}
