/*
 * Carries the outcome of a send check as two flags. The factories build the three combinations in
 * use: valid (true, false), invalid (false, false) and delayed (false, true).
 */
package abtest

/**
 * 验证结果（纯数据类）：是否通过、是否需要延迟。
 */
data class ValidationResult(
    val isValid: Boolean,
    val needDelay: Boolean = false
) {
    fun isResultValid(): Boolean = isValid
    fun isDelayNeeded(): Boolean = needDelay

    companion object {
        /**
         * 创建无效结果（不允许发送）
         * @return ValidationResult 无效的验证结果
         */
        fun invalid(): ValidationResult = ValidationResult(false, false)

        /**
         * 创建延迟结果（未通过，需要延迟）
         * @return ValidationResult 延迟的验证结果
         */
        fun delayed(): ValidationResult = ValidationResult(false, true)

        /**
         * Alias that returns the same value as delayed().
         */
        fun delay(): ValidationResult = delayed()

        /**
         * 创建有效结果（允许发送）
         * @return ValidationResult 有效的验证结果
         */
        fun valid(): ValidationResult = ValidationResult(true, false)
    }
}
