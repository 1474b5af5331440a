/*
 * Parses a server reply whose only field is the boolean "status". A missing "status", or one that
 * is neither a boolean nor the string "true" or "false", leaves it false. A null source, or text
 * that is not a JSON object, yields null instead of a response.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSuccessResponse {

    public boolean status;

    @Nullable
    public static DefaultSuccessResponse fromJson(@Nullable JSONObject source) {
        if (source == null)
            return null;
        final DefaultSuccessResponse body = new DefaultSuccessResponse();
        body.status = source.optBoolean("status", false);
        return body;
    }

    @NonNull
    @Override
    public String toString() {
        return "AHHttpDefaultSuccess{" +
                "status=" + status +
                '}';
    }

    @Nullable
    public static DefaultSuccessResponse fromJsonString(@Nullable String source) {
        if (source == null)
            return null;
        try {
            return fromJson(new JSONObject(source));
        } catch (JSONException e) {
            // ignore
        }
        return null;
    }
}
