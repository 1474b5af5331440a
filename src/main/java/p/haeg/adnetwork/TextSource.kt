/*
 * Text that is either a runtime string or an Android string resource id, resolved through a
 * Context by getText. isNotEmpty is false only for an empty dynamic string, and resource ids
 * always count as non-empty.
 */
package p.haeg.adnetwork

import android.content.Context

sealed class TextSource {

    data class DynamicString(val value: String) : TextSource()
    data class StringResource(val stringRes: Int) : TextSource()

    val isNotEmpty: Boolean
        get() {
            when (this) {
                is DynamicString -> {
                    if (value.isEmpty()) return false
                }
                is StringResource -> return true
            }
            return true
        }
    fun getText(context: Context) = when (this) {
        is DynamicString -> value
        is StringResource -> context.getString(stringRes)
    }
}
