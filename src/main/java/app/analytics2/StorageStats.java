/*
 * Immutable value object holding four event counts, with equality, hashing and text output that
 * each cover all four counts.
 */
package app.analytics2;

public final class StorageStats {
    public final int batchEvents;
    public final int pendingEvents;
    public final int realTimeEvents;
    public final int totalEvents;

    /**
     * The parameter order (total, pending, real-time, batch) differs from the field declaration
     * order, so positional callers must follow this signature.
     */
    public StorageStats(int totalEvents, int pendingEvents, int realTimeEvents, int batchEvents) {
        this.totalEvents = totalEvents;
        this.pendingEvents = pendingEvents;
        this.realTimeEvents = realTimeEvents;
        this.batchEvents = batchEvents;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StorageStats)) {
            return false;
        }
        StorageStats otherStats = (StorageStats) other;
        if (this.totalEvents != otherStats.totalEvents) {
            return false;
        }
        if (this.pendingEvents != otherStats.pendingEvents) {
            return false;
        }
        if (this.realTimeEvents != otherStats.realTimeEvents) {
            return false;
        }
        return this.batchEvents == otherStats.batchEvents;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier polynomial over the four counts in constructor order. For
        // counts (1, 0, 0, 0) it gives ((1*31+0)*31+0)*31+0 = 29791.
        return (((((Integer.hashCode(this.totalEvents) * 31) + Integer.hashCode(this.pendingEvents)) * 31) + Integer.hashCode(this.realTimeEvents)) * 31) + Integer.hashCode(this.batchEvents);
    }

    @Override
    public final String toString() {
        // The labels use "...InDatabase" names rather than the field names, so text output and
        // field names do not match one to one.
        return "StorageStats(totalEventsInDatabase=" + this.totalEvents + ", pendingEventsInDatabase=" + this.pendingEvents + ", realTimeEventsInDatabase=" + this.realTimeEvents + ", batchEventsInDatabase=" + this.batchEvents + ")";
    }
}
