package p.haeg.adnetwork

/**
 * Declaration order fixes each constant's ordinal.
 */
enum class ContentType {
    TAG,
    HTML,
    CONTENT;
}

/** The enrichers name the content types by this name. */
typealias EnricherKey = ContentType
