/*
 * Singleton zero-argument function that does nothing and returns Unit.
 */
package p.haeg.adnetwork

internal object NoOpAction : Function0<Unit> {
    override fun invoke() = Unit
}
