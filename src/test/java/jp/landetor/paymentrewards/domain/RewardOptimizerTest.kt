/*
 * Runs RewardOptimizer against the bundled RewardRuleCatalog, or a copy of it with extra rules,
 * for one store at a time. The optimizer ranks every allowed pairing of point programs with a
 * payment method and returns a best Recommendation plus the remaining alternatives. The tests
 * cover time-of-day point rates, tie ordering, marker and payment conditions on point offers,
 * chain-specific payment rules, combination rules, campaign periods and the flags that explain an
 * empty point selection.
 */
package jp.landetor.paymentrewards.domain

import java.time.LocalDate
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RewardOptimizerTest {
    /**
     * Enables every payment method and point program but leaves the payment condition unmet. Tests
     * that need fewer methods or the condition met derive their preferences from this value with
     * copy.
     */
    private val everything = UserPreferences(
        enabledPaymentMethodIds = PaymentMethods.all.map { it.id }.toSet(),
        enabledPointProgramIds = PointPrograms.all.map { it.id }.toSet(),
        rakutenPayConditionMet = false,
    )
    private val morning = LocalDateTime.of(2026, 12, 16, 10, 0)

    /**
     * The store id is built from the chain id, so a store with no chain gets "test-null". The
     * marker defaults to NONE and the context to RETAIL unless a test overrides them.
     */
    private fun store(
        chainId: String?,
        marker: JrePointMarker = JrePointMarker.NONE,
        context: MerchantContext = MerchantContext.RETAIL,
    ) = StoreCandidate(Store("test-$chainId", "テスト店", chainId, jrePointMarker = marker, merchantContext = context))

    private fun optimize(
        store: StoreCandidate,
        preferences: UserPreferences = everything,
        now: LocalDateTime = morning,
        catalog: RewardRuleSet = RewardRuleCatalog.default,
    ) = RewardOptimizer(catalog).optimize(store, preferences, now)

    /**
     * Reduces a recommendation to its point program ids and payment method id, so a whole ranking
     * can be compared with one assertEquals.
     */
    private fun Recommendation.pair() = pointSelection.offers.map { it.program.id } to payment.method.id

    @Test
    fun lawsonPointsFollowTheTimeOfDay() {
        assertEquals(7.5, optimize(store(ChainIds.LAWSON)).best!!.totalRate, 1e-9)
        // The same chain totals 7.5 at 10:00 but 8.0 at 16:00, where its single point offer
        // carries an approximate label.
        val evening = optimize(store(ChainIds.LAWSON), now = morning.withHour(16)).best!!
        assertEquals(8.0, evening.totalRate, 1e-9)
        assertEquals("約1.0%", evening.pointSelection.offers.single().rateLabel)
    }

    @Test
    fun equalTotalsBreakTiesByPointThenPaymentPriority() {
        val result = optimize(store(ChainIds.LAWSON))
        // All four pairs have equal totals. The expected order groups by point program first, then
        // by payment method, and it covers the best result plus the first three of exactly four
        // alternatives.
        assertEquals(
            listOf(
                listOf(PointIds.PONTA) to PaymentIds.SMBC_NL,
                listOf(PointIds.PONTA) to PaymentIds.MUFG,
                listOf(PointIds.DPOINT) to PaymentIds.SMBC_NL,
                listOf(PointIds.DPOINT) to PaymentIds.MUFG,
            ),
            (listOf(result.best!!) + result.alternatives.take(3)).map { it.pair() },
        )
        assertEquals(4, result.alternatives.size)
    }

    @Test
    fun jrePointMarkerMustBeMet() {
        val green = optimize(store(ChainIds.JR_EAST, JrePointMarker.GREEN)).best!!
        assertEquals(listOf(PointIds.JRE) to PaymentIds.MIZUHO_RAKUTEN, green.pair())
        val unmarked = optimize(store(ChainIds.JR_EAST)).best!!
        // Without the required marker the program is not assumed. The point selection is empty and
        // is flagged as conditionUnknown instead.
        assertTrue(unmarked.pointSelection.offers.isEmpty() && unmarked.pointSelection.conditionUnknown)
    }

    @Test
    fun pointOfferTiedToAPaymentMethodPairsOnlyWithIt() {
        val yellow = optimize(store(ChainIds.JR_EAST, JrePointMarker.YELLOW))
        // The YELLOW marker makes the point offer valid only with one payment method, so the best
        // result must use that method.
        assertEquals(listOf(PointIds.JRE) to PaymentIds.MOBILE_SUICA, yellow.best!!.pair())

        val bic = optimize(store(ChainIds.BIC_CAMERA))
        assertEquals(listOf(PointIds.BIC_CAMERA) to PaymentIds.MOBILE_SUICA, bic.best!!.pair())
        assertEquals(11.5, bic.best!!.totalRate, 1e-9)
        // At 11.5 the tied pair wins, and every alternative uses another payment method, so none
        // of them may carry the tied point offer.
        assertTrue(bic.alternatives.none { it.pointSelection.offers.isNotEmpty() })
    }

    @Test
    fun chainSpecificPaymentRuleWinsOverTheFallback() {
        val rail = optimize(store(ChainIds.JR_EAST, context = MerchantContext.TRANSIT))
        // Searches the best result and all alternatives for this method, because its rank in the
        // list is not under test.
        val suica = (listOf(rail.best!!) + rail.alternatives).first { it.payment.method.id == PaymentIds.MOBILE_SUICA }
        assertEquals(3.5, suica.payment.rate, 1e-9)

        // At equal priority the chain-specific rule still wins.
        val catalog = RewardRuleCatalog.default.copy(
            paymentRules = RewardRuleCatalog.default.paymentRules + PaymentRule(
                id = "paypay-gusto",
                paymentMethodId = PaymentIds.PAYPAY,
                chainIds = setOf(ChainIds.GUSTO),
                rate = RateSpec.Fixed(3.0),
                priority = 10,
            ),
        )
        // With only one method enabled, the best result must use it. A rate of 3.0 then shows that
        // the added chain rule was chosen over that method's general rule.
        val onlyPayPay = everything.copy(enabledPaymentMethodIds = setOf(PaymentIds.PAYPAY))
        assertEquals(3.0, optimize(store(ChainIds.GUSTO), onlyPayPay, catalog = catalog).best!!.payment.rate, 1e-9)
    }

    @Test
    fun rakutenPayRateDependsOnItsCondition() {
        val onlyRakutenPay = everything.copy(enabledPaymentMethodIds = setOf(PaymentIds.RAKUTEN_PAY))
        // A store with no chain leaves only the general rate: 1% while the condition is unmet and
        // 1.5% once it is met.
        assertEquals("1%", optimize(store(null), onlyRakutenPay).best!!.payment.rateLabel)
        val met = optimize(store(null), onlyRakutenPay.copy(rakutenPayConditionMet = true)).best!!
        assertEquals(1.5, met.payment.rate, 1e-9)
        assertEquals("1.5%", met.payment.rateLabel)
    }

    @Test
    fun combinationRulesForbidAPairAndTheLastMatchDecides() {
        val forbid = CombinationRule("no-mizuho", ChainIds.FAMILY_MART, PointIds.RAKUTEN, PaymentIds.MIZUHO_RAKUTEN, allowed = false)
        val forbidden = optimize(store(ChainIds.FAMILY_MART), catalog = RewardRuleCatalog.default.copy(combinationRules = listOf(forbid)))
        val pairs = (listOf(forbidden.best!!) + forbidden.alternatives).map { it.pair() }
        assertFalse(listOf(PointIds.RAKUTEN) to PaymentIds.MIZUHO_RAKUTEN in pairs)
        // Once the forbidden pair is removed, the same point program moves to the next payment
        // method.
        assertEquals(listOf(PointIds.RAKUTEN) to PaymentIds.MOBILE_SUICA, pairs.first())

        // chainId null matches every chain. Because this rule comes after the forbidding one, it
        // decides, and the pair is allowed again.
        val allowAgain = forbid.copy(id = "allow", chainId = null, allowed = true)
        val allowed = optimize(store(ChainIds.FAMILY_MART), catalog = RewardRuleCatalog.default.copy(combinationRules = listOf(forbid, allowAgain)))
        assertEquals(listOf(PointIds.RAKUTEN) to PaymentIds.MIZUHO_RAKUTEN, allowed.best!!.pair())
    }

    @Test
    fun campaignsCountOnlyWithinTheirPeriod() {
        val campaign = TemporaryCampaignRule(
            id = "december",
            chainId = ChainIds.HAMAZUSHI,
            paymentMethodId = PaymentIds.SMBC_NL,
            additionalRate = 5.0,
            label = "12月限定",
            period = ValidPeriod(LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 31)),
        )
        val catalog = RewardRuleCatalog.default.copy(campaignRules = listOf(campaign))
        val within = optimize(store(ChainIds.HAMAZUSHI), catalog = catalog).best!!
        // Inside the period the campaign's 5.0 is added to the store's usual 7.5, giving 12.5.
        // From the day after the period ends, the total returns to 7.5 and no campaign label is
        // shown.
        assertEquals(12.5, within.totalRate, 1e-9)
        assertEquals(listOf("12月限定"), within.campaignLabels)
        val after = optimize(store(ChainIds.HAMAZUSHI), now = LocalDateTime.of(2027, 1, 1, 10, 0), catalog = catalog).best!!
        assertEquals(7.5, after.totalRate, 1e-9)
        assertTrue(after.campaignLabels.isEmpty())
    }

    @Test
    fun disabledProgramAndUnknownChainAreFlagged() {
        val withoutRakuten = everything.copy(enabledPointProgramIds = everything.enabledPointProgramIds - PointIds.RAKUTEN)
        val disabled = optimize(store(ChainIds.HAMAZUSHI), withoutRakuten).best!!.pointSelection
        // Removing the chain's program sets disabledByUser rather than conditionUnknown. A store
        // with no chain sets only conditionUnknown.
        assertTrue(disabled.disabledByUser && !disabled.conditionUnknown && disabled.offers.isEmpty())
        val unknown = optimize(store(null)).best!!.pointSelection
        assertTrue(unknown.conditionUnknown && !unknown.disabledByUser)
    }
}
