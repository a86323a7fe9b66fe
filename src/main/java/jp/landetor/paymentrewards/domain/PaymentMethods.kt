/*
 * Defines the fixed catalogue of eight payment method definitions that the domain code looks up by
 * id. The list keeps its declaration order for iteration. A map built once from it serves id
 * lookups through get, and it holds the same definition objects as the list.
 */
package jp.landetor.paymentrewards.domain

object PaymentMethods {
    /**
     * tieBreakPriority runs 0 to 7 in list order; a new entry needs its own tieBreakPriority, since list
     * position and tieBreakPriority are not tied together.
     */
    val all: List<PaymentMethodDefinition> = listOf(
        PaymentMethodDefinition(
            id = "smbc_nl",
            displayName = "三井住友カード（NL）",
            shortName = "三井住友NL",
            modeLabel = "スマホのVisaタッチ",
            link = AppLink("Google Wallet", "com.google.android.apps.walletnfcrel", "https://wallet.google.com/"),
            tieBreakPriority = 0,
        ),
        PaymentMethodDefinition(
            id = "mufg_card",
            displayName = "三菱UFJカード",
            shortName = "三菱UFJカード",
            modeLabel = "カード現物のタッチ / 通常カード決済",
            link = AppLink("MDCアプリ（UFJカード）", "jp.mufg.cr.app4", "https://www.cr.mufg.jp/"),
            tieBreakPriority = 1,
        ),
        PaymentMethodDefinition(
            id = "mizuho_rakuten",
            displayName = "みずほ楽天カード Visa",
            shortName = "みずほ楽天カード",
            modeLabel = "通常のクレジットカード決済",
            link = AppLink("楽天カード", "jp.co.rakuten.kc.rakutencardapp.android", "https://www.rakuten-card.co.jp/"),
            tieBreakPriority = 2,
        ),
        PaymentMethodDefinition(
            id = "mobile_suica",
            displayName = "モバイルSuica",
            shortName = "モバイルSuica",
            modeLabel = "登録済みモバイルSuicaで支払う",
            link = AppLink("モバイルSuica", "com.mobilesuica.msb.android", "https://www.jreast.co.jp/mobilesuica/"),
            tieBreakPriority = 3,
        ),
        PaymentMethodDefinition(
            id = "rakuten_pay",
            displayName = "楽天Pay",
            shortName = "楽天Pay",
            modeLabel = "楽天Pay残高で支払う",
            link = AppLink("楽天Pay", "jp.co.rakuten.pay", "https://pay.rakuten.co.jp/"),
            tieBreakPriority = 4,
        ),
        PaymentMethodDefinition(
            id = "d払い",
            displayName = "d払い",
            shortName = "d払い",
            modeLabel = "d払い残高で支払う",
            link = AppLink("d払い", "com.nttdocomo.keitai.payment", "https://service.smt.docomo.ne.jp/keitai_payment/"),
            tieBreakPriority = 5,
        ),
        PaymentMethodDefinition(
            id = "paypay",
            displayName = "PayPay",
            shortName = "PayPay",
            modeLabel = "PayPay残高で支払う",
            link = AppLink("PayPay", "jp.ne.paypay.android.app", "https://paypay.ne.jp/"),
            tieBreakPriority = 6,
        ),
        PaymentMethodDefinition(
            id = "merpay",
            displayName = "メルペイ",
            shortName = "メルペイ",
            modeLabel = "メルペイ残高で支払う",
            link = AppLink("メルカリ / メルペイ", "com.kouzoh.mercari", "https://jp.mercari.com/"),
            tieBreakPriority = 7,
        ),
    )

    /**
     * Built from all when the object initializes, so it must stay declared after all; if it were
     * moved above, all would still be null here and initialization would fail. associateBy keeps
     * the last entry for each key, so a repeated id would make get return only the later
     * definition while all still lists both.
     */
    private val byId = all.associateBy { it.id }

    /**
     * getValue throws NoSuchElementException for an id that is not in the catalogue instead of
     * returning null, so callers must pass a known id. Matching is exact: get("paypay") succeeds
     * but get("PayPay") throws, and "d払い" must be passed exactly as written above.
     */
    fun get(id: String): PaymentMethodDefinition = byId.getValue(id)
}
