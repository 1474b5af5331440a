/*
 * Names the two thread kinds: main and background.
 */
package p.haeg.adnetwork;

public enum ThreadType {
    MAIN,
    BACKGROUND
}
