/*
 * Describes a payment method with its names, mode label, app link and tie-break priority.
 */
package jp.landetor.paymentrewards.domain

data class PaymentMethodDefinition(
    val id: String,
    val displayName: String,
    val shortName: String,
    val modeLabel: String,
    val link: AppLink,
    val tieBreakPriority: Int,
)
