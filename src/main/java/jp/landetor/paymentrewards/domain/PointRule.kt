/*
 * Immutable rule tying a chain to a point program with its rate, presentation timing and optional
 * conditions.
 */
package jp.landetor.paymentrewards.domain

data class PointRule(
    val id: String,
    val chainId: String,
    val programId: String,
    val rate: RateSpec,
    val timing: PointTiming,
    val selectionGroup: String? = null,
    val timeWindow: TimeWindow? = null,
    val requiresPaymentMethodId: String? = null,
    val requiredJrePointMarker: JrePointMarker? = null,
    val note: String? = null,
    val period: ValidPeriod = ValidPeriod(),
)
