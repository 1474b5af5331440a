/*
 * Holds an HTTP status and body and, when a target type and parser are given, parses the body into
 * value as soon as it is set with a 200 status; a failed parse is ignored and value stays as it
 * was.
 */
package p.haeg.adnetwork;

import kotlin.jvm.functions.Function1;

public class ParsedResponse<T> {

    public final ResponseCallback<T> sourceFormat;
    public final Function1<String, T> parser;
    public final Class<T> type;

    public String body;
    public int statusCode;
    public T value;


    public ParsedResponse(int statusCode, String body, Class<T> type, Function1<String, T> parser, ResponseCallback<T> sourceFormat) {
        this.type = type;
        this.sourceFormat = sourceFormat;
        this.parser = parser;
        // Status is set before the body because setBody parses at once and checks the status.
        setStatusCode(statusCode);
        setBody(body);
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasType() {
        return type != null;
    }

    public boolean isRejected() {
        // Rejected means 400 or 413 only; any other status, 500 included, is not rejected.
        return statusCode == 400 || statusCode == 413;
    }

    public boolean isSuccess() {
        return body != null && statusCode == 200;
    }

    public final void parseBody() {
        // Skips parsing without a type or for any status other than 200; value is not reset then,
        // so an earlier result remains.
        if (!hasType() || statusCode != 200) return;
        try {
            if (parser != null) {
                value = parser.invoke(body);
            }
        } catch (Exception e) {
            // A parser exception leaves value unchanged.
            MibeFenLog.ignore(e);
        }
    }

    public T getValue() {
        return value;
    }

    public void setBody(String body) {
        // Each body change parses again, whereas changing the status alone never does.
        this.body = body;
        parseBody();
    }
}
