// Stand-in for the engine's Unity plugin class AHUnityMediators (shipped with the Unity package, not in this SDK): the plugin version.
package com.mibefen.unity.mediation;

public final class AHUnityMediators {
    private AHUnityMediators() {}

    /** No Unity plugin version is known here. */
    public static String getUnityVersion() { return null; }
}
