package app.abtest

/**
 * One key/operator/value check of a Condition group, as the validator reads it: a ConditionX.
 */
typealias ConditionTerm = ConditionX
