/*
 * Kinds of data payload; getAll returns all six constants in declaration order.
 */
package p.haeg.adnetwork;

public enum DataType {
    GENERIC,

    JSON,

    BUNDLE,

    STRING,

    URL,

    NONE;

    public static DataType[] getAll() {
        return new DataType[]{GENERIC, JSON, BUNDLE, STRING, URL, NONE};
    }
}
