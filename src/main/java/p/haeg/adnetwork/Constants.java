/*
 * Holds shared timing and lookup values. These are a 4000 ms default timeout and a maximum six
 * times that (24000 ms), retry delays from 100 to 2000 ms, and a 2000 ms short timeout. It also
 * holds a table of progress steps and a host name built by reversing a literal at class load.
 */
package p.haeg.adnetwork;

public class Constants {

    public static final Integer defaultTimeoutMs = 4000;
    public static final Integer maxTimeoutMs = defaultTimeoutMs * 6;
    public static final String playStorePackage = new StringBuilder("play.google.com").reverse().toString();
    public static final int[] retryDelays = new int[]{100, 200, 500, 1000, 2000};
    public static final Long shortTimeoutMs = 2000L;

    public static final int[] progressSteps = new int[]{
            0,
            10,
            10,
            20,
            30,
            50,
            75,
            100
    };
}
