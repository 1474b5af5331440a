// Stand-in for AdMost SDK class AdMost: the SDK singleton and its version.
package admost.sdk.base;

public final class AdMost {
    private static final AdMost instance = new AdMost();

    private AdMost() {}

    public static AdMost getInstance() { return instance; }

    public String getVersion() { return "3.2.0"; }
}
