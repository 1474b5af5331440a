/*
 * Callback for a RequestStatus; as a fun interface, a lambda can implement it.
 */
package p.haeg.adnetwork

fun interface ResultListener {
    fun onResult(result: RequestStatus)
}
