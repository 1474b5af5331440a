package app.abtest

/**
 * Maps a string to the first AttributionResult whose a equals the lowercased input, or to null
 * when none does.
 */
object AttributionTypeResolver {
    fun fromValue(value: String): AttributionResult? {
        for (type in AttributionResult.values()) {
            if (type.a == value.lowercase()) {
                return type
            }
        }
        return null
    }

}
