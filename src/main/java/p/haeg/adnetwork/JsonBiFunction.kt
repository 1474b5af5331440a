/*
 * Declares a two-argument function whose apply may throw JSONException.
 */
package p.haeg.adnetwork

import org.json.JSONException

fun interface JsonBiFunction<T, U, R> {
    @Throws(JSONException::class)
    fun apply(t: T, u: U): R
}
