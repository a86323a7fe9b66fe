/*
 * Pairs an optional best recommendation with a list of alternatives.
 */
package jp.landetor.paymentrewards.domain

data class OptimizationResult(
    val best: Recommendation?,
    val alternatives: List<Recommendation>,
)
