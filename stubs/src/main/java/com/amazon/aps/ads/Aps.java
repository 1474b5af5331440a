// Stand-in for Amazon Publisher Services SDK class Aps: the SDK version.
package com.amazon.aps.ads;

public final class Aps {
    private Aps() {}

    public static String getSdkVersion() { return "aps-android-9.10.0"; }
}
