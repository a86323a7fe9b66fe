/*
 * Feeds JSON catalog updates to RuleCatalogJsonCodec.parse over a base catalog and checks the
 * Result it returns. Updates are merged into the base by id, unless replaceCollections starts
 * every collection empty. disabledRuleIds then removes rules, and the merged catalog is validated
 * before it is accepted. encode is checked by parsing its own output back.
 */
package jp.landetor.paymentrewards.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RuleCatalogJsonCodecTest {
    /**
     * Gives the base a recognizable releaseNotes value, so a test can see whether parse kept it or
     * cleared it.
     */
    private val base = RewardRuleCatalog.default.copy(releaseNotes = "基準")

    /**
     * Prepends the required header fields (schemaVersion 1, catalogVersion and lastReviewedOn).
     * The fields passed in must therefore begin with a comma.
     */
    private fun parse(fields: String) =
        RuleCatalogJsonCodec.parse("""{"schemaVersion":1,"catalogVersion":20270101,"lastReviewedOn":"2027-01-01"$fields}""", base)

    /**
     * Uses the fields as the assertion message, so a failure shows which input was wrongly
     * accepted.
     */
    private fun refused(fields: String) = assertTrue(fields, parse(fields).isFailure)

    @Test
    fun updatesMergeByIdKeepingTheBaseOrder() {
        val catalog = parse(
            ""","pointRules":[
                {"id":"hamazushi-rakuten","rate":{"type":"fixed","value":1.0}},
                {"id":"lawson-extra","chainId":"lawson","programId":"ponta","rate":{"type":"fixed","value":0.2}}]""",
        ).getOrThrow()
        val ids = catalog.pointRules.map { it.id }
        // Rules that already exist keep their position in the base. A new id is appended at the
        // end.
        assertEquals(base.pointRules.map { it.id } + "lawson-extra", ids)
        val updated = catalog.pointRules.single { it.id == "hamazushi-rakuten" }
        // Only the given rate changes, and every other field of the existing rule survives the
        // update.
        assertEquals(base.pointRules.single { it.id == "hamazushi-rakuten" }.copy(rate = RateSpec.Fixed(1.0)), updated)
        // The new rule gave no timing, so it receives BEFORE_PAYMENT.
        assertEquals(PointTiming.BEFORE_PAYMENT, catalog.pointRules.last().timing)
        assertEquals("基準", catalog.releaseNotes)
    }

    @Test
    fun replaceCollectionsStartsFromEmptyButKeepsReleaseNotes() {
        val catalog = parse(
            ""","replaceCollections":true,"chains":[{"id":"lawson","displayName":"ローソン"}],
                "paymentRules":[{"id":"paypay-lawson","paymentMethodId":"paypay","chainIds":["lawson"],"rate":{"type":"rakuten_pay"}}]""",
        ).getOrThrow()
        assertEquals(listOf("lawson"), catalog.chains.map { it.id })
        assertEquals(listOf("paypay-lawson"), catalog.paymentRules.map { it.id })
        // Collections missing from the update stay empty after replacement, while releaseNotes is
        // still taken from the base.
        assertTrue(catalog.pointRules.isEmpty() && catalog.combinationRules.isEmpty())
        assertEquals("基準", catalog.releaseNotes)
    }

    @Test
    fun disabledIdsAreDroppedAfterTheUpsert() {
        val catalog = parse(
            ""","disabledRuleIds":["paypay-default","merpay-default"],
                "paymentRules":[{"id":"paypay-default","rate":{"type":"fixed","value":2.0}}]""",
        ).getOrThrow()
        // The removal runs after the upsert, so a rule that is updated and disabled in the same
        // update does not survive. The collection shrinks by exactly the two disabled ids.
        assertTrue(catalog.paymentRules.none { it.id == "paypay-default" || it.id == "merpay-default" })
        assertEquals(base.paymentRules.size - 2, catalog.paymentRules.size)
    }

    @Test
    fun explicitNullClearsWhereAbsentKeeps() {
        val lawsonDay = "lawson-ponta-day"
        // An explicit JSON null clears a field. An absent key leaves the base value untouched.
        val cleared = parse(""","releaseNotes":null,"pointRules":[{"id":"$lawsonDay","timeWindow":null,"note":null}]""").getOrThrow()
        val rule = cleared.pointRules.single { it.id == lawsonDay }
        assertNull(rule.timeWindow)
        assertNull(rule.note)
        assertNull(cleared.releaseNotes)

        val kept = parse(""","pointRules":[{"id":"$lawsonDay"}]""").getOrThrow()
        assertEquals(base.pointRules.single { it.id == lawsonDay }, kept.pointRules.single { it.id == lawsonDay })
    }

    @Test
    fun invalidCatalogsAreRefused() {
        assertTrue(RuleCatalogJsonCodec.parse("""{"schemaVersion":2,"catalogVersion":1,"lastReviewedOn":"2027-01-01"}""", base).isFailure)
        refused(""","chains":[{"id":" ","displayName":"空"}]""")
        // Validation covers the merged catalog and not only the update: a blank chain id already
        // present in the base also fails.
        assertTrue(RuleCatalogJsonCodec.parse("""{"schemaVersion":1,"catalogVersion":1,"lastReviewedOn":"2027-01-01"}""",
            base.copy(chains = base.chains + ChainDefinition("", "空", emptySet()))).isFailure)
        // References to unknown chains, programs or payment methods are refused, as are a
        // payment-only rate type on a point rule, a rate above 100 and a negative campaign rate.
        refused(""","pointRules":[{"id":"x","chainId":"nope","programId":"ponta","rate":{"type":"fixed","value":1}}]""")
        refused(""","pointRules":[{"id":"x","chainId":"lawson","programId":"nope","rate":{"type":"fixed","value":1}}]""")
        refused(""","paymentRules":[{"id":"x","paymentMethodId":"nope","appliesToAllChains":true,"rate":{"type":"fixed","value":1}}]""")
        refused(""","pointRules":[{"id":"x","chainId":"lawson","programId":"ponta","rate":{"type":"rakuten_pay"}}]""")
        refused(""","paymentRules":[{"id":"paypay-default","rate":{"type":"fixed","value":100.5}}]""")
        refused(""","campaignRules":[{"id":"c","chainId":"lawson","additionalRate":-1,"label":"x","period":null}]""")
    }

    @Test
    fun encodeThenParseGivesTheSameCatalogue() {
        val catalog = base.copy(
            campaignRules = listOf(
                TemporaryCampaignRule("c", ChainIds.LAWSON, PaymentIds.PAYPAY, null, 1.5, "期間限定", ValidPeriod(endsOn = java.time.LocalDate.of(2027, 1, 31))),
            ),
            combinationRules = listOf(CombinationRule("k", pointProgramId = PointIds.PONTA, allowed = false, note = "併用不可")),
        )
        // The result is parsed over the default base, yet it must equal the changed catalog.
        // encode therefore has to write releaseNotes, the open period start and the null chain id.
        assertEquals(catalog, RuleCatalogJsonCodec.parse(RuleCatalogJsonCodec.encode(catalog), RewardRuleCatalog.default).getOrThrow())
    }
}
