/*
 * Lists the four states an initialization can be in.
 */
package p.haeg.adnetwork

enum class InitializationState {
    NotInitialized,
    Initializing,
    InitializationFailed,
    InitializationSucceeded
}
