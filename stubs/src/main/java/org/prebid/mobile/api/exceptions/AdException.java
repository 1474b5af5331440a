// Stand-in for Prebid Mobile SDK class AdException: an ad error of a type, with a message.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    private final String type;

    public AdException(String type, String message) {
        super(message);
        this.type = type;
    }

    public String getType() { return type; }
}
