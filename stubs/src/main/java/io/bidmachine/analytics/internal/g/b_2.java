// Stand-in for BidMachine analytics SDK internal class g.b_2: a monitored event (ids, time, its data map and error).
package io.bidmachine.analytics.internal.g;

import java.util.Map;

public final class b_2 {
    private final String id;
    private final String name;
    private final String source;
    private final long timestamp;
    private final Map<String, Object> data;
    private final e_2 error;

    public b_2(String id, String name, String source, long timestamp, Map<String, Object> data, e_2 error) {
        this.id = id;
        this.name = name;
        this.source = source;
        this.timestamp = timestamp;
        this.data = data;
        this.error = error;
    }

    /** The data map. */
    public Map<String, Object> a() { return data; }

    /** The error, or null. */
    public e_2 b() { return error; }

    public String c() { return id; }

    public String d() { return name; }

    public String e() { return source; }

    public long f() { return timestamp; }
}
