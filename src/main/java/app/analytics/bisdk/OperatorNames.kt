/*
 * Codes 7, 8 and any other unlisted number map to UNKNOWN with the number kept, for example
 * UNKNOWN(7).
 */
package app.analytics.bisdk

/**
 * A/B 条件操作符编码到名称的映射（1-4 比较，5/6 包含，9/10 等于）
 */
object OperatorNames {
    fun getName(operator: Int): String = when (operator) {
        1 -> ">="
        2 -> "<="
        3 -> ">"
        4 -> "<"
        5 -> "IN"
        6 -> "NOT IN"
        9 -> "=="
        10 -> "!="
        else -> "UNKNOWN($operator)"
    }
}
