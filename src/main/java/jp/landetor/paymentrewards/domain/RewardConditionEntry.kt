/*
 * Carries the preformatted text for one displayed rule, as built by RewardConditionCatalog; the
 * optional labels default to null.
 */
package jp.landetor.paymentrewards.domain

data class RewardConditionEntry(
    val title: String,
    val rateLabel: String,
    val scopeLabel: String,
    val detailLabel: String? = null,
    val note: String? = null,
    val approximate: Boolean = false,
    val periodLabel: String? = null,
    val category: ConditionCategory,
)
