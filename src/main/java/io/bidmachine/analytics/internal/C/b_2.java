package io.bidmachine.analytics.internal.C;

import io.bidmachine.analytics.internal.util.DataConverter;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class b_2 {

    /**
     * Converts the service-level event to the stored record.
     *
     * <p>Both the map and the error are stored as UTF-8 encoded JSON
     * bytes:
     * <ul>
     *   <li>map — converted to a {@link JSONObject} then serialised to bytes.
     *       Empty maps are stored as an empty {@code byte[]}.</li>
     *   <li>error — written using {@link e_2#a(io.bidmachine.analytics.internal.g.e_2)}.
     *       {@code null} errors are stored as an empty {@code byte[]}.</li>
     * </ul>
     */
    public static final a_2 a(io.bidmachine.analytics.internal.g.b_2 event) {
        // An empty map is written as zero bytes; the decoder reads zero bytes back as an empty
        // map, so the two checks must stay in step.
        byte[] mapBytes = event.a().isEmpty() ? new byte[0] : DataConverter.INSTANCE.toJsonObject(event.a()).toString().getBytes(Charsets.UTF_8);

        io.bidmachine.analytics.internal.g.e_2 error = event.b();
        byte[] errorBytes;
        // A null error, or one whose JSON conversion yields null, becomes zero bytes; either way
        // it reads back as null.
        if (error != null) {
            JSONObject json = e_2.a(error);
            String jsonStr = json != null ? json.toString() : null;
            errorBytes = jsonStr != null ? jsonStr.getBytes(Charsets.UTF_8) : new byte[0];
        } else {
            errorBytes = new byte[0];
        }

        return new a_2(event.c(), event.d(), event.e(), event.f(), mapBytes, errorBytes);
    }

    /**
     * Converts the stored record back to the service-level event.
     *
     * <p>Decoding an empty {@code byte[]} (the rows written when the
     * corresponding field was empty or absent):
     * <ul>
     *   <li>Empty map bytes → empty map.</li>
     *   <li>Empty error bytes → {@code null} error.</li>
     * </ul>
     */
    public static final io.bidmachine.analytics.internal.g.b_2 a(a_2 record) throws JSONException {
        // Non-empty bytes that are not valid JSON make the JSONObject constructor throw
        // JSONException out of this method.
        Map map = record.a().length == 0 ? MapsKt.emptyMap()
                : DataConverter.INSTANCE.toMap(new JSONObject(new String(record.a(), Charsets.UTF_8)));

        // Zero bytes mean no error; otherwise e_2.a may still return null when "name" or "type" is
        // missing.
        io.bidmachine.analytics.internal.g.e_2 error = record.b().length == 0 ? null : e_2.a(new JSONObject(new String(record.b(), Charsets.UTF_8)));

        return new io.bidmachine.analytics.internal.g.b_2(record.c(), record.d(), record.e(), record.f(), map, error);
    }
}
