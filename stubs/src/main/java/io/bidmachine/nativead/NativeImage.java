// Stand-in for BidMachine SDK native image asset: its remote URL.
package io.bidmachine.nativead;

public class NativeImage {
    private final String remoteUrl;

    public NativeImage(String remoteUrl) { this.remoteUrl = remoteUrl; }

    public String getRemoteUrl() { return remoteUrl; }
}
