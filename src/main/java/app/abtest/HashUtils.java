/*
 * Adds an offset to a string's hashCode, then multiplies, wrapping on int overflow.
 */
package app.abtest;

public abstract class HashUtils {
    public static int combineHash(String value, int offset, int multiplier) {
        return (value.hashCode() + offset) * multiplier;
    }
}
