/*
 * Holds seven immutable values set by a Lombok constructor whose parameters follow field
 * declaration order a through g.
 */
package io.bidmachine.analytics.internal.C;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class c_2 {

    private final String a;
    private final String b;
    private final long c;
    private final String d;
    private final String e;
    private final byte[] f;
    private final boolean g;

    /**
     * Accessor names do not match field names: a() returns d, c() returns a, d() returns b, f()
     * returns c, and b() returns f.
     */
    public String a() {
        return this.d;
    }

    public byte[] b() {
        return this.f;
    }

    public String c() {
        return this.a;
    }

    public String d() {
        return this.b;
    }

    public String e() {
        return this.e;
    }

    public long f() {
        return this.c;
    }

    public boolean g() {
        return this.g;
    }
}
