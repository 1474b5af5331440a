/*
 * Encoding rethrows any failure unchanged through sneakyThrow, while decoding swallows every
 * failure and returns null. The numeric type codes are 2000 for UNKNOWN, 2100–2102 for monitor
 * errors and 2200–2203 for reader errors.
 */
package io.bidmachine.analytics.internal.C;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONObject;

/**
 * Converts an error to and from a {@link JSONObject} holding its "name",
 * a numeric "type" code and its "reason".
 */
public abstract class e_2 {

    public static final JSONObject a(io.bidmachine.analytics.internal.g.e_2 error) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", error.a());
            // The type is stored as its numeric code, not as the enum name.
            json.put("type", a(error.c()));
            json.put("reason", error.b());
            return json;
        } catch (Throwable error2) {
            // JSONObject.put declares the checked JSONException, which this call passes on without
            // wrapping or declaring it.
            throw sneakyThrow(error2);
        }
    }

    /** Returns {@code null} if the JSON cannot be read. */
    public static final io.bidmachine.analytics.internal.g.e_2 a(JSONObject json) {
        try {
            // Name and type are required, because getString and getInt throw when they are absent
            // and the result is then null; reason is optional, and optString gives an empty string
            // when it is missing.
            return new io.bidmachine.analytics.internal.g.e_2(json.getString("name"), a(json.getInt("type")), json.optString("reason"));
        } catch (Throwable error) {
            return null;
        }
    }

    private static int a(io.bidmachine.analytics.internal.g.e_2.a_2 errorCode) {
        // The default branch throws for any constant not listed here.
        switch (errorCode) {
            case UNKNOWN:
                return 2000;

            case MONITOR_INVALID:
                return 2100;

            case MONITOR_NO_CONTENT:
                return 2101;

            case MONITOR_BAD_CONTENT:
                return 2102;

            case READER_INVALID:
                return 2200;

            case READER_NO_CONTENT:
                return 2201;

            case READER_BAD_CONTENT:
                return 2202;

            case READER_NO_ACCESS:
                return 2203;

            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private static io.bidmachine.analytics.internal.g.e_2.a_2 a(int code) {
        // Any unlisted code decodes to UNKNOWN, including 2000 itself and values such as 2999, so
        // UNKNOWN round-trips as 2000 → UNKNOWN.
        switch (code) {
            case 2100:
                return io.bidmachine.analytics.internal.g.e_2.a_2.MONITOR_INVALID;

            case 2101:
                return io.bidmachine.analytics.internal.g.e_2.a_2.MONITOR_NO_CONTENT;

            case 2102:
                return io.bidmachine.analytics.internal.g.e_2.a_2.MONITOR_BAD_CONTENT;

            case 2200:
                return io.bidmachine.analytics.internal.g.e_2.a_2.READER_INVALID;

            case 2201:
                return io.bidmachine.analytics.internal.g.e_2.a_2.READER_NO_CONTENT;

            case 2202:
                return io.bidmachine.analytics.internal.g.e_2.a_2.READER_BAD_CONTENT;

            case 2203:
                return io.bidmachine.analytics.internal.g.e_2.a_2.READER_NO_ACCESS;

            default:
                return io.bidmachine.analytics.internal.g.e_2.a_2.UNKNOWN;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable escapes as-is; the
        // declared RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
