/*
 * Failed upload outcome carrying a message and code, printed as Error(...).
 */
package analytics.upload

data class ErrorResult(
    val message: String,
    val code: Int
) : Event() {
    override fun toString(): String {
        return "Error(message=$message, code=$code)"
    }
}
