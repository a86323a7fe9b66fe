/*
 * Checks StoreCatalog's name normalization, alias search, chain detection from a store name and
 * the distance-based candidates. StoreCatalog keeps a chain list that updateChains replaces, so
 * tests that change it go through withChains.
 */
package jp.landetor.paymentrewards.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class StoreCatalogTest {
    private fun ids(query: String) = StoreCatalog.search(query).map { it.id }

    /**
     * The finally block restores the bundled chains even when an assertion fails, so the replaced
     * list cannot leak into later tests.
     */
    private fun <T> withChains(chains: List<ChainDefinition>, block: () -> T): T =
        try {
            StoreCatalog.updateChains(chains)
            block()
        } finally {
            StoreCatalog.updateChains(RewardRuleCatalog.chains)
        }

    @Test
    fun searchMatchesNormalizedNamesAndAliases() {
        // Hyphen-like dashes, spaces and full-width parentheses are removed.
        assertEquals("セブンイレブン大森○○店", StoreCatalog.normalize("セブン‐イレブン 大森（○○店）"))
        assertEquals(listOf("seven-demo", "seven-search"), ids("セブン‐イレブン"))
        assertEquals(listOf("kfc-search"), ids("ケンタッキー"))
        // A query made only of separators normalizes to nothing and matches no store.
        assertEquals(emptyList<String>(), ids(" ・ "))
        assertEquals(emptyList<String>(), ids("Gusto Family"))
        // An alias matches, ignoring case, only after it is added to the chain list.
        assertEquals(listOf("gusto-search"), withChains(RewardRuleCatalog.chains + ChainDefinition(ChainIds.GUSTO, "ガスト", setOf("Gusto Family"))) { ids("gusto family") })
    }

    @Test
    fun canonicalChainIdPrefersTheLongestAlias() {
        val chains = listOf(
            ChainDefinition("short", "ローソン", setOf("ローソン")),
            ChainDefinition("long", "ローソンストア100", setOf("ローソンストア100")),
        )
        withChains(chains) {
            // Both aliases occur in this name, and the longer one decides.
            assertEquals("long", StoreCatalog.canonicalChainId("ローソンストア100 新宿店"))
            assertEquals("short", StoreCatalog.canonicalChainId("ローソン 新宿店"))
            assertEquals(null, StoreCatalog.canonicalChainId("喫茶 ひだまり"))
        }
    }

    @Test
    fun candidatesAreWithinTheRadiusWithConfidenceFromDistanceAndAccuracy() {
        val origin = 35.0 to 139.0
        // Divides by 111,195 metres per degree of latitude to place each store the given number of
        // metres north of the origin.
        fun at(id: String, northMeters: Double) = Store(id, id, null, origin.first + northMeters / 111_195.0, origin.second)
        val stores = listOf(at("far", 400.0), at("mid", 100.0), at("near", 10.0), at("close", 30.0), Store("nowhere", "nowhere", null))
        fun candidates(accuracy: Float?) =
            StoreCatalog.candidatesFrom(stores, origin.first, origin.second, radiusMeters = 350, locationAccuracyMeters = accuracy)
                .map { it.store.id to it.confidence }

        // With no accuracy given, 10 m is HIGH, 30 m MEDIUM and 100 m LOW. The store 400 m away
        // lies outside the 350 m radius, and the one without coordinates is never listed.
        assertEquals(
            listOf("near" to Confidence.HIGH, "close" to Confidence.MEDIUM, "mid" to Confidence.LOW),
            candidates(null),
        )
        // A reported accuracy of 60 m or 120 m lowers even the nearest store's confidence.
        assertEquals(Confidence.MEDIUM, candidates(60f).first().second)
        assertEquals(Confidence.LOW, candidates(120f).first().second)
        assertEquals(listOf("near", "close", "mid", "far"), StoreCatalog.candidatesFrom(stores, origin.first, origin.second, radiusMeters = 500).map { it.store.id })
    }
}
