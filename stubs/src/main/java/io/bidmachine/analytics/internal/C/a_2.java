// Stand-in for BidMachine analytics SDK internal class C.a_2: the stored record of a monitored event (its data map and
// error as bytes).
package io.bidmachine.analytics.internal.C;

public final class a_2 {
    private final String id;
    private final String name;
    private final String source;
    private final long timestamp;
    private final byte[] data;
    private final byte[] error;

    public a_2(String id, String name, String source, long timestamp, byte[] data, byte[] error) {
        this.id = id;
        this.name = name;
        this.source = source;
        this.timestamp = timestamp;
        this.data = data;
        this.error = error;
    }

    /** The data map as bytes. */
    public byte[] a() { return data; }

    /** The error as bytes. */
    public byte[] b() { return error; }

    public String c() { return id; }

    public String d() { return name; }

    public String e() { return source; }

    public long f() { return timestamp; }
}
