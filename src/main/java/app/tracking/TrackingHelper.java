package app.tracking;

/**
 * Holds no fields or methods; it serves only as a named type.
 */
public final class TrackingHelper {
}
