/*
 * An added rate for one chain over a ValidPeriod, with optional payment method and point program
 * ids.
 */
package jp.landetor.paymentrewards.domain

data class TemporaryCampaignRule(
    val id: String,
    val chainId: String,
    val paymentMethodId: String? = null,
    val pointProgramId: String? = null,
    val additionalRate: Double,
    val label: String,
    val period: ValidPeriod
)
