// Stand-in for AATKit (Gravite) SDK class AATKit: the SDK version.
package com.intentsoftware.addapptr;

public final class AATKit {
    private AATKit() {}

    /**
     * A fixed string here; AATKit returns the version of the SDK linked in.
     */
    public static String getVersion() { return "3.11.0"; }
}
