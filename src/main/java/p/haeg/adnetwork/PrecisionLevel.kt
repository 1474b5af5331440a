/*
 * Ranks how exact a value is on a scale from 0 to 3, and checks whether a string names the PRECISE
 * level.
 */
package p.haeg.adnetwork

internal enum class PrecisionLevel(private val value: Int) {
    UNKNOWN(0), ESTIMATED(1), PUBLISHER_PROVIDED(2), PRECISE(3);

    fun getValue(): Int {
        return value
    }

    companion object PrecisionCompanion {

        /**
         * Compares the string's integer value: "3" is precise, while "2", " 3", "PRECISE" and null
         * are not, because toIntOrNull does not trim and returns null on non-numbers.
         */
        fun isPrecise(precisionString: String?): Boolean {
            return precisionString?.toIntOrNull() == PRECISE.getValue()
        }
    }
}
