/*
 * Outcome of a write; all() builds a new array on each call.
 */
package p.haeg.adnetwork;

public enum WriteResult {
    INSERTED, UPDATED, ERROR;

    public static WriteResult[] all() {
        return new WriteResult[]{INSERTED, UPDATED, ERROR};
    }
}
