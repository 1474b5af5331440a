package analytics.upload;

/**
 * Shared instance of DefaultEvent, created when the class is loaded.
 */
public final class DefaultEvent extends Event {

    /**
     * Built during class initialisation, so no locking is needed for this single instance.
     */
    public static final DefaultEvent instance = new DefaultEvent();
}
