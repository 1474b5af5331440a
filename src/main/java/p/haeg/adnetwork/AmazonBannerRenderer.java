/*
 * Builds a new AmazonBannerAdapter4 bridge for each params object passed in.
 */
package p.haeg.adnetwork;

public class AmazonBannerRenderer implements AdBridgeProvider {
    @Override
    public AdBridge createBridge(AdNetworkParams params) {
        return new AmazonBannerAdapter4(params);
    }
}
