/*
 * Pairs a store with an optional distance, a confidence level and the StoreSource that found it.
 */
package jp.landetor.paymentrewards.domain

data class StoreCandidate(
    val store: Store,
    val distanceMeters: Int? = null,
    val confidence: Confidence = Confidence.UNKNOWN,
    val source: StoreSource = StoreSource.MANUAL
)
