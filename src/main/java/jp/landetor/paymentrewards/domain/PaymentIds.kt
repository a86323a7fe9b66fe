/*
 * String id constants for payment methods; as const vals they are inlined at compile time wherever
 * used.
 */
package jp.landetor.paymentrewards.domain

object PaymentIds {
    const val MERPAY = "merpay"
    const val PAYPAY = "paypay"
    const val RAKUTEN_PAY = "rakuten_pay"
    const val DPAY = "d払い"
    const val MOBILE_SUICA = "mobile_suica"
    const val MIZUHO_RAKUTEN = "mizuho_rakuten"
    const val SMBC_NL = "smbc_nl"
    const val MUFG = "mufg_card"
}
