/*
 * Pairs one payment method with its reward rate, rate label, approximation flag and optional note.
 */
package jp.landetor.paymentrewards.domain

data class PaymentOffer(
    val method: PaymentMethodDefinition,
    val rate: Double,
    val rateLabel: String,
    val approximate: Boolean,
    val note: String? = null,
)
