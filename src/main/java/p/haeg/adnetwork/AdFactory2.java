package p.haeg.adnetwork;

/**
 * Creates an ad controller from a holder's parameters.
 */
public interface AdFactory2 {
    AdController create(AdNetworkParams defaultParams);
}
