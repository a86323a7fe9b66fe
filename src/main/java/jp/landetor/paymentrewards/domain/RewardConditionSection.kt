/*
 * Groups a titled, described list of condition entries for display.
 */
package jp.landetor.paymentrewards.domain

data class RewardConditionSection(
    val title: String,
    val description: String,
    val entries: List<RewardConditionEntry>,
)
