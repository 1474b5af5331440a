package p.haeg.adnetwork;

/**
 * Creates an ad controller from a holder's parameters.
 */
public interface AdFactory2 {
    // Factories implement one of the two names; each falls back to the other.
    default AdController create(AdNetworkParams defaultParams) {
        return createAdapter(defaultParams);
    }

    default AdController createAdapter(AdNetworkParams defaultParams) {
        return create(defaultParams);
    }
}
