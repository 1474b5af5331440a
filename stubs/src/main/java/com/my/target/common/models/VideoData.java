// Stand-in for myTarget's SDK class VideoData: an ad video, read for its url.
package com.my.target.common.models;

public class VideoData {
    /**
     * Never set in this stub, so getUrl() gives null; myTarget fills it.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
