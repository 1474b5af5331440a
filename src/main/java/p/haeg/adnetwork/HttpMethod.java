/*
 * Fixed set of four HTTP verbs; getAllMethods builds a new array on each call, in declaration
 * order.
 */
package p.haeg.adnetwork;

public enum HttpMethod {
    GET,
    POST,
    UPDATE,
    DELETE;

    public static HttpMethod[] getAllMethods() {
        return new HttpMethod[]{
                GET,
                POST,
                UPDATE,
                DELETE
        };
    }
}
