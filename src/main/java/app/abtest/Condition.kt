/*
 * Gson-mapped group of ConditionX rules with its own integer type, one level below Boundary.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class Condition(
    @SerializedName("condition") val condition: List<ConditionX>,
    @SerializedName("conditionType") val conditionType: Int
) {
    fun readCondition(): List<ConditionX> = condition
    fun readConditionType(): Int = conditionType
}
