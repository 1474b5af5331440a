// Stand-in for BidMachine analytics SDK internal class g.e_2: an error of a monitored event (name, type, reason).
package io.bidmachine.analytics.internal.g;

public final class e_2 {
    /** The error types. */
    public enum a_2 {
        UNKNOWN,
        MONITOR_INVALID,
        MONITOR_NO_CONTENT,
        MONITOR_BAD_CONTENT,
        READER_INVALID,
        READER_NO_CONTENT,
        READER_BAD_CONTENT,
        READER_NO_ACCESS
    }

    private final String name;
    private final a_2 type;
    private final String reason;

    public e_2(String name, a_2 type, String reason) {
        this.name = name;
        this.type = type;
        this.reason = reason;
    }

    /** The name. */
    public String a() { return name; }

    /** The reason. */
    public String b() { return reason; }

    /** The type. */
    public a_2 c() { return type; }
}
