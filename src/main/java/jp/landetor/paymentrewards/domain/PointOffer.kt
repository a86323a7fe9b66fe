/*
 * Pairs a point program with its rate, label, timing and an optional required payment method id.
 */
package jp.landetor.paymentrewards.domain

data class PointOffer(
    val program: PointProgramDefinition,
    val rate: Double,
    val rateLabel: String,
    val approximate: Boolean,
    val timing: PointTiming,
    val requiresPaymentMethodId: String? = null,
    val note: String? = null,
)
