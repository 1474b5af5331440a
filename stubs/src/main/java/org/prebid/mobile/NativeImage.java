// Stand-in for Prebid Mobile SDK class NativeImage: an image asset of a native ad.
package org.prebid.mobile;

public class NativeImage {
    private final String url;

    public NativeImage(String url) { this.url = url; }

    public String getUrl() { return url; }
}
