/*
 * Separates retail merchant context from transit context.
 */
package jp.landetor.paymentrewards.domain

enum class MerchantContext {
    RETAIL,
    TRANSIT,
}
