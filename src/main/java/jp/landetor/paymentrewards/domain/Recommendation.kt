/*
 * Holds one suggested combination of store, point-card selection and payment offer, and exposes
 * each part's rate directly.
 */
package jp.landetor.paymentrewards.domain

data class Recommendation(
    val store: StoreCandidate,
    val pointSelection: PointSelection,
    val payment: PaymentOffer,
    val totalRate: Double,
    val approximate: Boolean,
    val campaignLabels: List<String> = emptyList(),
) {
    val pointRate: Double
        get() = pointSelection.totalRate

    val paymentRate: Double
        get() = payment.rate
}
