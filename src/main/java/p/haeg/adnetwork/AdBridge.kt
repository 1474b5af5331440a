package p.haeg.adnetwork

/**
 * What the engine's ad handlers hear of an ad from its network: shown, clicked, loaded, closed;
 * pause and destroy come from the engine itself.
 */
interface AdBridge : AdController
