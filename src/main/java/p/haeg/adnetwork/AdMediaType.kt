/*
 * Lists ad media kinds, each paired with a numeric id; UNKNOWN uses -1.
 */
package p.haeg.adnetwork

enum class AdMediaType(val id: Int) {
    UNKNOWN(-1),
    NORMAL(1),
    VIDEO(2),
    HTML(3);
}
