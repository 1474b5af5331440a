package p.haeg.adnetwork;

/**
 * A mediated ad that also exposes its ad unit config, which may be null.
 */
public interface MediatedAd extends AdAdapter2 {
    AdType2 getAdUnitConfig();
}
