package jp.landetor.paymentrewards.domain

/**
 * Fixed catalogue of payment methods; each id is the key that PaymentRule.paymentMethodId and
 * get() look up, so ids must stay unique and unchanged.
 */
object PaymentMethods {
    /**
     * flowOrder runs 0 to 7 in list order; a new entry needs its own flowOrder, since list
     * position and flowOrder are not tied together.
     */
    val all: List<PaymentMethodDefinition> = listOf(
        PaymentMethodDefinition(
            id = "smbc_nl",
            name = "三井住友カード（NL）",
            shortName = "三井住友NL",
            detail = "スマホのVisaタッチ",
            suggestedApp = AppLink("Google Wallet", "com.google.android.apps.walletnfcrel", "https://wallet.google.com/"),
            flowOrder = 0,
        ),
        PaymentMethodDefinition(
            id = "mufg_card",
            name = "三菱UFJカード",
            shortName = "三菱UFJカード",
            detail = "カード現物のタッチ / 通常カード決済",
            suggestedApp = AppLink("MDCアプリ（UFJカード）", "jp.mufg.cr.app4", "https://www.cr.mufg.jp/"),
            flowOrder = 1,
        ),
        PaymentMethodDefinition(
            id = "mizuho_rakuten",
            name = "みずほ楽天カード Visa",
            shortName = "みずほ楽天カード",
            detail = "通常のクレジットカード決済",
            suggestedApp = AppLink("楽天カード", "jp.co.rakuten.kc.rakutencardapp.android", "https://www.rakuten-card.co.jp/"),
            flowOrder = 2,
        ),
        PaymentMethodDefinition(
            id = "mobile_suica",
            name = "モバイルSuica",
            shortName = "モバイルSuica",
            detail = "登録済みモバイルSuicaで支払う",
            suggestedApp = AppLink("モバイルSuica", "com.mobilesuica.msb.android", "https://www.jreast.co.jp/mobilesuica/"),
            flowOrder = 3,
        ),
        PaymentMethodDefinition(
            id = "rakuten_pay",
            name = "楽天Pay",
            shortName = "楽天Pay",
            detail = "楽天Pay残高で支払う",
            suggestedApp = AppLink("楽天Pay", "jp.co.rakuten.pay", "https://pay.rakuten.co.jp/"),
            flowOrder = 4,
        ),
        PaymentMethodDefinition(
            id = "d払い",
            name = "d払い",
            shortName = "d払い",
            detail = "d払い残高で支払う",
            suggestedApp = AppLink("d払い", "com.nttdocomo.keitai.payment", "https://service.smt.docomo.ne.jp/keitai_payment/"),
            flowOrder = 5,
        ),
        PaymentMethodDefinition(
            id = "paypay",
            name = "PayPay",
            shortName = "PayPay",
            detail = "PayPay残高で支払う",
            suggestedApp = AppLink("PayPay", "jp.ne.paypay.android.app", "https://paypay.ne.jp/"),
            flowOrder = 6,
        ),
        PaymentMethodDefinition(
            id = "merpay",
            name = "メルペイ",
            shortName = "メルペイ",
            detail = "メルペイ残高で支払う",
            suggestedApp = AppLink("メルカリ / メルペイ", "com.kouzoh.mercari", "https://jp.mercari.com/"),
            flowOrder = 7,
        ),
    )

    /**
     * associateBy keeps the last entry when two share an id, so a duplicate id would hide the
     * earlier method here while it still appears in all.
     */
    private val byId = all.associateBy { it.id }

    /**
     * getValue throws NoSuchElementException for an unknown id instead of returning null.
     */
    fun get(id: String): PaymentMethodDefinition = byId.getValue(id)
}
