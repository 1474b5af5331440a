/*
 * Wraps a one-argument function and returns it, unchecked-cast to accept Any?, when invoked.
 */
package p.haeg.adnetwork

class FunctionInvokeAdapter(private val function: Function1<*, Unit>) : Function0<Function1<Any?, Unit>> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Function1<Any?, Unit> = function as Function1<Any?, Unit>
}
