/*
 * Groups the chosen point offers with flags for unknown conditions or user opt-out.
 */
package jp.landetor.paymentrewards.domain

data class PointSelection(
    val offers: List<PointOffer>,
    val conditionUnknown: Boolean = false,
    val disabledByUser: Boolean = false,
) {
    /**
     * Recomputed on each read; offers at 1.0 and 0.5 give 1.5, and an empty list gives 0.0.
     */
    val totalRate: Double get() = offers.sumOf { it.rate }
    val approximate: Boolean get() = offers.any { it.approximate }
    val primaryOffer: PointOffer? get() = offers.firstOrNull()
}
