// Stand-in for Bigo Ads SDK class BigoAdSdk: the SDK version.
package sg.bigo.ads;

public final class BigoAdSdk {
    private BigoAdSdk() {}

    public static String getSDKVersionName() { return "4.9.0"; }
}
