// Stand-in for BidMachine SDK protobuf message Rendering: the rendering phases of an ad, each with its components
// (name and source markup).
package io.bidmachine.protobuf.rendering;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Rendering implements Serializable {
    /** A component of a phase: its name (e.g. "mraid") and source. */
    public static class Component implements Serializable {
        private final String name;
        private final String source;

        public Component(String name, String source) {
            this.name = name;
            this.source = source;
        }

        public String getName() { return name; }

        public String getSource() { return source; }
    }

    /** A phase and its components. */
    public static class Phase implements Serializable {
        private final List<Component> ads = new ArrayList<>();

        public Phase(List<Component> ads) { if (ads != null) this.ads.addAll(ads); }

        public List<Component> getAdsList() { return ads; }
    }

    private final List<Phase> phases = new ArrayList<>();

    public Rendering(List<Phase> phases) { if (phases != null) this.phases.addAll(phases); }

    /**
     * A generated protobuf list getter returns an unmodifiable list; this gives the mutable
     * backing list.
     */
    public List<Phase> getPhasesList() { return phases; }
}
