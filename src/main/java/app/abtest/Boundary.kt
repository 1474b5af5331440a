/*
 * Holds a Gson-deserialized boundary: a list of condition groups plus an integer condition type,
 * exposed through plain accessors.
 */
package app.abtest

import com.google.gson.annotations.SerializedName

data class Boundary(
    @SerializedName("condition")
    val condition: List<Condition>,
    @SerializedName("conditionType")
    val conditionType: Int) {
    /**
     * Alias returning the same list reference as condition.
     */
    val conditions: List<Condition> get() = condition

    fun readCondition(): List<Condition> = condition
    fun readConditionType(): Int = conditionType
}
