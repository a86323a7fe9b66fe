/*
 * A rule's rate is either a fixed value with optional display text and an approximate flag, or the
 * data-less RakutenPay case.
 */
package jp.landetor.paymentrewards.domain

sealed interface RateSpec {
    data class Fixed(
        val rate: Double,
        val display: String? = null,
        val approximate: Boolean = false,
    ) : RateSpec

    data object RakutenPay : RateSpec
}
