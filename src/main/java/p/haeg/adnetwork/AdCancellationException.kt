/*
 * Defines an internal CancellationException subtype with no message or cause.
 */
package p.haeg.adnetwork

import java.util.concurrent.CancellationException

internal class AdCancellationException : CancellationException()
