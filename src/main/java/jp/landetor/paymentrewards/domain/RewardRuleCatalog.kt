/*
 * Holds the built-in reward data: chain definitions with their aliases, point-program rules,
 * payment-method rules, and empty lists of campaign and combination rules. All of these are
 * bundled into one RewardRuleSet, exposed as default, which is built on first access. The lists
 * are linked only by plain id strings. A PointRule's chainId and programId, and a PaymentRule's
 * chainIds, paymentMethodId and requiredPointProgramId, must match ids used elsewhere, and nothing
 * in this object checks that they do. Private helpers build chains and fixed-rate point rules so
 * that the labels, flags and time windows stay uniform.
 */
package jp.landetor.paymentrewards.domain

/**
 * Property initializers in an object run in declaration order, and chains, pointRules,
 * paymentRules and combinationRules are declared after default. This order only works because
 * default is lazy.
 */
object RewardRuleCatalog {
    /**
     * This list is empty and is passed unchanged into default, so the built-in set carries no
     * temporary campaigns. Because it is declared above default, its value already exists when
     * default reads it.
     */
    val campaignRules: List<TemporaryCampaignRule> = emptyList()

    /**
     * This constant is copied into the catalogVersion of default. Being const, it is inlined at
     * compile time wherever it is read.
     */
    const val defaultCatalogVersion = 20260910
    /**
     * This string is passed through to default as lastReviewedOn. Nothing here parses or checks
     * it.
     */
    const val lastReviewedOn = "2026-09-10"

    /**
     * Building the set lazily defers the read of chains, pointRules, paymentRules and
     * combinationRules until after the object has finished initializing. If this were a plain
     * initializer it would run before those properties are assigned and would capture null for
     * them. by lazy uses the synchronized mode by default, so the set is built once and shared.
     */
    val default: RewardRuleSet by lazy {
        // Each argument refers to the object's own property of the same name. In lastReviewedOn =
        // lastReviewedOn, for example, the right side is the constant declared above, not the
        // parameter.
        RewardRuleSet(
            catalogVersion = defaultCatalogVersion,
            lastReviewedOn = lastReviewedOn,
            chains = chains,
            pointRules = pointRules,
            paymentRules = paymentRules,
            combinationRules = combinationRules,
            campaignRules = campaignRules,
        )
    }

    /**
     * The display name is always added to the alias set, and duplicates collapse because it is a
     * Set. For example, chain("lawson", "ローソン") yields aliases {"ローソン"}. The seven_eleven entry
     * has three extra aliases, so it yields four.
     */
    private fun chain(id: String, displayName: String, vararg aliases: String): ChainDefinition =
        ChainDefinition(id, displayName, aliases.toSet() + displayName)

    /**
     * Each id is the key that chainId and chainIds refer to, so renaming one means
     * updating every rule that uses it.
     */
    val chains: List<ChainDefinition> = listOf(
        chain("seven_eleven", "セブン-イレブン", "セブンイレブン", "7-Eleven", "7 Eleven"),
        chain("lawson", "ローソン"),
        chain("ministop", "ミニストップ"),
        chain("seicomart", "セイコーマート"),
        chain("poplar", "ポプラ"),
        chain("family_mart", "ファミリーマート", "ファミマ", "FamilyMart", "Family Mart"),
        chain("hamazushi", "はま寿司", "はま鮨"),
        chain("kappa_sushi", "かっぱ寿司"),
        chain("mcdonalds", "マクドナルド", "マック"),
        chain("mos_burger", "モスバーガー"),
        chain("kfc", "KFC", "ケンタッキーフライドチキン", "ケンタッキー"),
        chain("yoshinoya", "吉野家"),
        chain("sukiya", "すき家"),
        chain("saizeriya", "サイゼリヤ"),
        chain("gusto", "ガスト"),
        chain("bamiyan", "バーミヤン"),
        chain("shabuyo", "しゃぶ葉"),
        chain("jonathan", "ジョナサン"),
        chain("cocos", "ココス", "COCO'S"),
        chain("dotour", "ドトール", "ドトールコーヒーショップ"),
        chain("excelsior", "エクセルシオール", "エクセルシオール カフェ"),
        chain("freshness", "フレッシュネスバーガー", "フレッシュネス"),
        chain("kura_sushi", "くら寿司"),
        chain("sushiro", "スシロー"),
        chain("matsuya", "松屋"),
        chain("matsunoya", "松のや"),
        chain("zetteria", "ゼッテリア", "ZETTERIA"),
        chain("ueshima", "上島珈琲店"),
        chain("cafe_de_crie", "カフェ・ド・クリエ", "カフェドクリエ"),
        chain("ok", "オーケー", "OKストア"),
        chain("ozeki", "オオゼキ"),
        chain("tokyu_store", "東急ストア"),
        chain("tobu_store", "東武ストア"),
        chain("hanamasa", "肉のハナマサ", "ハナマサ"),
        chain("japan_meat", "ジャパンミート"),
        chain("akachan_honpo", "アカチャンホンポ"),
        chain("my_basket", "まいばすけっと", "まいばす", "My Basket", "MyBasket"),
        chain("jr_east", "JR東日本", "JR 東日本", "駅ナカ", "エキュート"),
        chain("bic_camera", "ビックカメラ"),
    )

    /**
     * Every rule built here gets a fixed rate marked approximate, with a label taken from Double's
     * string form. A rate of 0.5 gives "約0.5%", and 10.0 would give "約10.0%" rather than "約10%".
     * selectionGroup defaults to null, so callers that skip it and set timing or note must use
     * named arguments. Passing timing = BEFORE_PAYMENT explicitly, as the two mobile-card rules
     * do, is the same as the default.
     */
    private fun simplePointRule(
        id: String,
        chainId: String,
        programId: String,
        rate: Double,
        selectionGroup: String? = null,
        timing: PointTiming = PointTiming.BEFORE_PAYMENT,
        note: String? = null,
    ) = PointRule(
        id = id,
        chainId = chainId,
        programId = programId,
        rate = RateSpec.Fixed(rate, "約$rate%", approximate = true),
        timing = timing,
        selectionGroup = selectionGroup,
        note = note,
    )

    /**
     * The id combines programId with "day" or "afternoon". Calling this twice with the same
     * programId and flag would therefore produce duplicate ids. For example, ("ponta", afternoon =
     * true) gives "lawson-ponta-afternoon". The window bounds are minute counts from midnight. The
     * day window runs from 0 to 959 (15*60+59), and the afternoon window runs from 960 (16*60) to
     * 1439 (23*60+59), so the two windows touch without overlapping. periodLabel is used only for
     * display in the window label and the note, and it is never checked against these numbers.
     * Timing is always BEFORE_PAYMENT and the rate label is built as in simplePointRule.
     */
    private fun lawsonPointRule(
        programId: String,
        rate: Double,
        selectionGroup: String,
        periodLabel: String,
        afternoon: Boolean = false,
    ) =
        PointRule(
            id = "lawson-${programId}-${if (afternoon) "afternoon" else "day"}",
            chainId = "lawson",
            programId = programId,
            rate = RateSpec.Fixed(rate, "約$rate%", approximate = true),
            timing = PointTiming.BEFORE_PAYMENT,
            selectionGroup = selectionGroup,
            timeWindow = if (afternoon) TimeWindow(16 * 60, 23 * 60 + 59, periodLabel) else TimeWindow(0, 15 * 60 + 59, periodLabel),
            note = "時間帯により提示分が変わります（$periodLabel）。",
        )

    /**
     * programId "seven_app" here matches the requiredPointProgramId of smbc-nl-seven-10. The notes give
     * 7% plus this 3% for 10%. Both Lawson programs carry a day rule and an afternoon rule in the
     * same selectionGroup, and their windows do not overlap. The yellow JRE rule and the Bic
     * Camera rule apply only when paying with mobile_suica.
     */
    val pointRules: List<PointRule> = listOf(
        PointRule(
            id = "seven-member-card",
            chainId = "seven_eleven",
            programId = "seven_app",
            rate = RateSpec.Fixed(3.0, "3%"),
            timing = PointTiming.MEMBER_CARD,
            selectionGroup = "seven-member",
            note = "NL 7%に、セブンアプリ（7iD）の提示を条件とする3%相当が上乗せされます。セブンアプリを提示しない場合はNL 7%のみです。追加3%の一部0.5%はセブンマイルです。",
        ),

        lawsonPointRule("ponta", 0.5, "lawson-common", "0:00～15:59"),
        lawsonPointRule("d_points", 0.5, "lawson-common", "0:00～15:59"),
        lawsonPointRule("ponta", 1.0, "lawson-common", "16:00～23:59", afternoon = true),
        lawsonPointRule("d_points", 1.0, "lawson-common", "16:00～23:59", afternoon = true),

        simplePointRule("familymart-rakuten", "family_mart", "rakuten_points", 0.5),
        simplePointRule("hamazushi-rakuten", "hamazushi", "rakuten_points", 0.5),
        simplePointRule("sukiya-rakuten", "sukiya", "rakuten_points", 0.5),
        simplePointRule("cocos-rakuten", "cocos", "rakuten_points", 0.5),
        simplePointRule("kfc-rakuten", "kfc", "rakuten_points", 0.5, "kfc-common"),
        simplePointRule("kfc-ponta", "kfc", "ponta", 0.5, "kfc-common"),
        simplePointRule("kfc-dpoint", "kfc", "d_points", 0.5, "kfc-common"),
        simplePointRule("gusto-vpoint", "gusto", "v_points", 0.5),
        simplePointRule("bamiyan-vpoint", "bamiyan", "v_points", 0.5),
        simplePointRule("shabuyo-vpoint", "shabuyo", "v_points", 0.5),
        simplePointRule("jonathan-vpoint", "jonathan", "v_points", 0.5),
        simplePointRule(
            "dotour-vpoint",
            "dotour",
            "v_points",
            0.5,
            timing = PointTiming.BEFORE_PAYMENT,
            note = "会計前にモバイルVカードを提示します。",
        ),
        simplePointRule(
            "excelsior-vpoint",
            "excelsior",
            "v_points",
            0.5,
            timing = PointTiming.BEFORE_PAYMENT,
            note = "会計前にモバイルVカードを提示します。",
        ),

        simplePointRule("zetteria-rakuten", "zetteria", "rakuten_points", 0.5, "zetteria-common"),
        simplePointRule("zetteria-vpoint", "zetteria", "v_points", 0.5, "zetteria-common"),

        PointRule(
            id = "jr-east-green-jre",
            chainId = "jr_east",
            programId = "jre_point",
            rate = RateSpec.Fixed(0.5, "約0.5%", approximate = true),
            timing = PointTiming.BEFORE_PAYMENT,
            selectionGroup = "jre-green",
            note = "緑マークの店舗ではJRE POINTカードを提示します。",
            requiredJrePointMarker = JrePointMarker.GREEN,
        ),
        PointRule(
            id = "jr-east-yellow-jre",
            chainId = "jr_east",
            programId = "jre_point",
            rate = RateSpec.Fixed(0.5, "約0.5%", approximate = true),
            timing = PointTiming.NONE,
            selectionGroup = "jre-yellow",
            requiresPaymentMethodId = "mobile_suica",
            note = "黄色マークはJRE POINT登録済みSuicaでの支払いが条件です。",
            requiredJrePointMarker = JrePointMarker.YELLOW,
        ),

        PointRule(
            id = "bic-camera-points",
            chainId = "bic_camera",
            programId = "bic_camera_points",
            rate = RateSpec.Fixed(10.0, "最大10%", approximate = true),
            timing = PointTiming.BEFORE_PAYMENT,
            selectionGroup = "bic-camera-points",
            requiresPaymentMethodId = "mobile_suica",
            note = "通常10%対象商品の場合。商品によりポイント率が異なります。",
        ),
    )

    /**
     * Chain-specific rules carry priority 100 and the appliesToAllChains fallbacks carry 10.
     * mobile_suica has both a jr_east rule (3.5%) and a fallback (1.5%). Every id in
     * chainIds must match an id in chains.
     */
    val paymentRules: List<PaymentRule> = listOf(
        PaymentRule(
            id = "smbc-nl-seven-10",
            paymentMethodId = "smbc_nl",
            chainIds = setOf("seven_eleven"),
            rate = RateSpec.Fixed(7.0, "7%"),
            requiredPointProgramId = "seven_app",
            note = "スマートフォンのVisaタッチで支払います。セブンアプリ提示時は追加3%相当と合わせて合計10%です。",
            priority = 100,
        ),
        PaymentRule(
            id = "smbc-nl-special-7",
            paymentMethodId = "smbc_nl",
            chainIds = setOf(
                "lawson", "ministop", "seicomart", "poplar", "hamazushi",
                "kappa_sushi", "mcdonalds", "mos_burger", "kfc", "yoshinoya",
                "sukiya", "saizeriya", "gusto", "bamiyan", "shabuyo",
                "jonathan", "cocos", "dotour", "excelsior", "freshness",
            ),
            rate = RateSpec.Fixed(7.0, "7%"),
            note = "スマートフォンのVisaタッチで支払います。カード現物のタッチはこの還元条件の対象外です。",
            priority = 100,
        ),
        PaymentRule(
            id = "mufg-special-7",
            paymentMethodId = "mufg_card",
            chainIds = setOf(
                "seven_eleven", "lawson", "kura_sushi", "sushiro", "matsuya", "matsunoya", "zetteria", "ueshima", "cafe_de_crie",
                "ok", "ozeki", "tokyu_store", "tobu_store", "hanamasa", "japan_meat", "akachan_honpo",
            ),
            rate = RateSpec.Fixed(7.0, "7%"),
            note = "三菱UFJカードのカード現物タッチ、または通常のクレジットカード決済を使います。",
            priority = 100,
        ),
        PaymentRule(
            id = "mobile-suica-jr-east",
            paymentMethodId = "mobile_suica",
            chainIds = setOf("jr_east"),
            rate = RateSpec.Fixed(3.5, "約3.5%", approximate = true),
            requiredMerchantContext = MerchantContext.TRANSIT,
            note = "チャージ約1.5% + JR東日本乗車約2%。",
            priority = 100,
        ),
        PaymentRule(
            id = "mizuho-rakuten-default",
            paymentMethodId = "mizuho_rakuten",
            appliesToAllChains = true,
            rate = RateSpec.Fixed(2.0, "2%"),
            note = "楽天ポイント1% + みずほポイント1%。一般店舗のfallbackです。",
            priority = 10,
        ),
        PaymentRule(
            id = "mobile-suica-default",
            paymentMethodId = "mobile_suica",
            appliesToAllChains = true,
            rate = RateSpec.Fixed(1.5, "1.5%"),
            note = "ビックカメラSuicaカードからのチャージ分のみ。一般店舗では原則2%のカードを優先します。",
            priority = 10,
        ),
        PaymentRule(
            id = "rakuten-pay-default",
            paymentMethodId = "rakuten_pay",
            appliesToAllChains = true,
            rate = RateSpec.RakutenPay,
            note = "みずほ銀行 → 楽天Pay残高。Kyash経由は使いません。",
            priority = 10,
        ),
        PaymentRule(
            id = "d払い-default",
            paymentMethodId = "d払い",
            appliesToAllChains = true,
            rate = RateSpec.Fixed(0.5, "0.5%"),
            note = "d払い残高から支払います。",
            priority = 10,
        ),
        PaymentRule(
            id = "paypay-default",
            paymentMethodId = "paypay",
            appliesToAllChains = true,
            rate = RateSpec.Fixed(0.5, "0.5%"),
            note = "みずほ銀行 → PayPay残高から支払います。",
            priority = 10,
        ),
        PaymentRule(
            id = "merpay-default",
            paymentMethodId = "merpay",
            appliesToAllChains = true,
            rate = RateSpec.Fixed(0.0, "0%"),
            note = "通常還元はありません。キャンペーン時に手動登録した特典を別途評価できます。",
            priority = 10,
        ),
    )

    /**
     * This list is empty and is passed as-is into default. As a result, the built-in set defines
     * no combination rules, and any rule evaluation sees an empty list here.
     */
    val combinationRules: List<CombinationRule> = emptyList()
}
