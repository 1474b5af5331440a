package p.haeg.adnetwork;

/**
 * A mediated ad that also exposes its ad unit config, which may be null.
 */
public interface MediatedAd extends AdAdapter2 {
    AdType2 getAdUnitConfig();

    /** The wrapper of the ad's view, where the ad keeps one. */
    default AdViewWrapper2<?> getAdViewWrapper() {
        return null;
    }

    /** The VAST document of a video ad, where the network hands it out. */
    default String getVastContent() {
        return null;
    }
}
