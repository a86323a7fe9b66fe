/*
 * Keeps an in-memory list of stores and answers location and text lookups against it, using chain
 * definitions that can be swapped at runtime. Location lookups go through candidatesFrom, which
 * skips stores without coordinates, measures great-circle distance, keeps stores inside the
 * radius, grades confidence and sorts nearest first. Text search and chain detection compare
 * strings only after passing both sides through normalize. Both read the chain state that
 * updateChains replaces.
 */
package jp.landetor.paymentrewards.domain

import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object StoreCatalog : StoreLocator {
    /**
     * Base point for the convenience-store entries, which are offset from it by 0.001 to 0.0014
     * degrees; 0.001 degree of latitude is about 111 m.
     */
    private const val DemoLatitude = 35.681236
    private const val DemoLongitude = 139.767125

    /**
     * Only entries given coordinates can come back from findNearby; the rest are reachable only
     * through search. Several entries share one chainId, such as the four jr_east entries, which
     * differ in marker or merchant context.
     */
    private val sampleStores = listOf(
        Store("hamazushi-demo", "はま寿司 ○○店", "hamazushi", 35.68129, 139.76715, aliases = setOf("はま寿司")),
        Store("mcdonalds-demo", "マクドナルド ○○店", "mcdonalds", 35.68134, 139.76722, aliases = setOf("マクドナルド")),
        Store("dotour-demo", "ドトール ○○店", "dotour", 35.68141, 139.76728, aliases = setOf("ドトール")),
        Store("seven-demo", "セブン-イレブン ○○駅前店", "seven_eleven", DemoLatitude + 0.001, DemoLongitude + 0.001),
        Store("lawson-demo", "ローソン ○○駅前店", "lawson", DemoLatitude + 0.0012, DemoLongitude + 0.0011),
        Store("familymart-demo", "ファミリーマート ○○店", "family_mart", DemoLatitude + 0.0014, DemoLongitude + 0.0012),

        // Searchable chains without coordinates.
        Store("hamazushi-search", "はま寿司 東京駅前店", "hamazushi", aliases = setOf("はま寿司")),
        Store("seven-search", "セブン\u2010イレブン 大森○○店", "seven_eleven", aliases = setOf("7-Eleven", "セブンイレブン")),
        Store("lawson-search", "ローソン 銀座○○店", "lawson", aliases = setOf("ローソン")),
        Store("familymart-search", "ファミリーマート 新宿○○店", "family_mart", aliases = setOf("ファミマ")),
        Store("kfc-search", "KFC ○○店", "kfc", aliases = setOf("ケンタッキー")),
        Store("gusto-search", "ガスト ○○店", "gusto"),
        Store("bamiyan-search", "バーミヤン ○○店", "bamiyan"),
        Store("shabuyo-search", "しゃぶ葉 ○○店", "shabuyo"),
        Store("jonathan-search", "ジョナサン ○○店", "jonathan"),
        Store("cocos-search", "ココス ○○店", "cocos"),
        Store("sukiya-search", "すき家 ○○店", "sukiya"),
        Store("zetteria-search", "ゼッテリア ○○店", "zetteria"),
        Store("kura-search", "くら寿司 ○○店", "kura_sushi"),
        Store("sushiro-search", "スシロー ○○店", "sushiro"),
        Store("matsuya-search", "松屋 ○○店", "matsuya"),
        Store("matsunoya-search", "松のや ○○店", "matsunoya"),
        Store(
            id = "my-basket-search",
            name = "まいばすけっと ○○店",
            chainId = "my_basket",
            aliases = setOf("まいばすけっと", "まいばす", "My Basket", "MyBasket")
        ),
        Store(
            id = "jr-east-search",
            name = "JR東日本 ○○駅（緑+黄色マーク）",
            chainId = "jr_east",
            aliases = setOf("駅ナカ", "エキュート"),
            jrePointMarker = JrePointMarker.BOTH
        ),
        Store(
            id = "jr-east-green",
            name = "JR東日本 ○○駅（緑マーク）",
            chainId = "jr_east",
            aliases = setOf("緑マーク"),
            jrePointMarker = JrePointMarker.GREEN
        ),
        Store(
            id = "jr-east-yellow",
            name = "JR東日本 ○○駅（黄色マーク）",
            chainId = "jr_east",
            aliases = setOf("黄色マーク"),
            jrePointMarker = JrePointMarker.YELLOW
        ),
        Store(
            id = "jr-east-rail",
            name = "JR東日本 在来線乗車",
            chainId = "jr_east",
            aliases = setOf("在来線", "JR東日本乗車"),
            merchantContext = MerchantContext.TRANSIT
        ),
        Store("bic-camera-search", "ビックカメラ ○○店", "bic_camera"),
        Store("unknown-cafe", "カフェ ○○店", chainId = null),
    )

    /**
     * Volatile so that a list replaced by updateChains is seen by other threads without locking.
     */
    @Volatile
    private var activeChains: List<ChainDefinition> = RewardRuleCatalog.chains

    @Volatile
    private var activeChainsById: Map<String, ChainDefinition> =
        activeChains.associateBy { it.id }

    fun updateChains(chains: List<ChainDefinition>) {
        // An empty list leaves the previous chains in place, so lookups keep a chain set to match
        // against. If ids repeat, associateBy keeps the last definition for each id.
        if (chains.isEmpty()) return
        activeChains = chains
        activeChainsById = chains.associateBy { it.id }
    }

    /**
     * Fixed distances and confidences, independent of any location; first throws if one of these
     * ids is missing from sampleStores.
     */
    fun demoCandidates(): List<StoreCandidate> {
        val hamazushi = sampleStores.first { it.id == "hamazushi-demo" }
        val mcdonalds = sampleStores.first { it.id == "mcdonalds-demo" }
        val dotour = sampleStores.first { it.id == "dotour-demo" }
        return listOf(
            StoreCandidate(hamazushi, distanceMeters = 8, confidence = Confidence.HIGH, source = StoreSource.DEMO),
            StoreCandidate(mcdonalds, distanceMeters = 16, confidence = Confidence.MEDIUM, source = StoreSource.DEMO),
            StoreCandidate(dotour, distanceMeters = 25, confidence = Confidence.LOW, source = StoreSource.DEMO),
        )
    }

    /**
     * Searches the built-in sample list and tags every result with the GPS source.
     */
    override fun findNearby(
        latitude: Double,
        longitude: Double,
        radiusMeters: Int,
        locationAccuracyMeters: Float?
    ): List<StoreCandidate> = candidatesFrom(
        stores = sampleStores,
        latitude = latitude,
        longitude = longitude,
        radiusMeters = radiusMeters,
        locationAccuracyMeters = locationAccuracyMeters,
        source = StoreSource.GPS
    )

    fun candidatesFrom(
        stores: Iterable<Store>,
        latitude: Double,
        longitude: Double,
        radiusMeters: Int = NearbySearchSettings.DEFAULT_RADIUS_METERS,
        locationAccuracyMeters: Float? = null,
        source: StoreSource = StoreSource.GPS,
    ): List<StoreCandidate> {
        // Results are deduplicated by store id, keeping the first occurrence, then ordered by
        // distance and by name on ties; a null distance would sort last.
        return stores
            .mapNotNull { store ->
                val storeLatitude = store.latitude ?: return@mapNotNull null
                // A store lacking either coordinate is dropped here rather than treated as
                // distance zero.
                val storeLongitude = store.longitude ?: return@mapNotNull null
                val distance = distanceMeters(latitude, longitude, storeLatitude, storeLongitude)
                // The radius check is inclusive and uses the distance already truncated to whole
                // metres.
                if (distance <= radiusMeters) {
                    StoreCandidate(
                        store = store,
                        distanceMeters = distance,
                        confidence = confidenceFor(distance, locationAccuracyMeters),
                        source = source
                    )
                } else {
                    null
                }
            }
            .distinctBy { it.store.id }
            .sortedWith(compareBy<StoreCandidate> { it.distanceMeters ?: Int.MAX_VALUE }.thenBy { it.store.name })
    }

    override fun search(query: String): List<Store> {
        val normalizedQuery = normalize(query)
        // A query made only of spaces or punctuation, such as "・ ・", normalizes to "" and returns
        // no stores.
        if (normalizedQuery.isBlank()) return emptyList()

        // Reads the volatile map once, so a single search uses one chain map even if updateChains
        // runs meanwhile.
        val chainsById = activeChainsById
        return sampleStores.filter { store ->
            val definition = store.chainId?.let { chainsById[it] }
            // Match against the store's own names and its chain's names.
            buildList {
                add(store.name)
                addAll(store.aliases)
                // A store with no known chain adds "", which never contains a non-blank query, so
                // it cannot cause a false match.
                add(definition?.displayName.orEmpty())
                addAll(definition?.aliases.orEmpty())
            }.any { normalize(it).contains(normalizedQuery) }
        }.distinctBy { it.id }
    }

    fun nearby(
        latitude: Double,
        longitude: Double,
        radiusMeters: Int = NearbySearchSettings.DEFAULT_RADIUS_METERS,
        locationAccuracyMeters: Float? = null
    ): List<StoreCandidate> = findNearby(latitude, longitude, radiusMeters, locationAccuracyMeters)

    /**
     * Wraps free text as a store with no coordinates or distance. Its id comes from the normalized
     * text, its name is the trimmed text, and its chain is guessed from aliases.
     */
    fun manualCandidate(query: String): StoreCandidate {
        return StoreCandidate(
            store = Store(
                id = "manual-${normalize(query)}",
                name = query.trim(),
                chainId = canonicalChainId(query)
            ),
            confidence = Confidence.UNKNOWN,
            source = StoreSource.MANUAL
        )
    }

    /**
     * Collects every alias of every chain, sorts them longest first and returns the chain of the
     * first alias found inside the name. For aliases "ab" and "abc", a name containing "abc" maps
     * to the "abc" chain. The sort is stable, so equal-length aliases keep chain order. Only
     * aliases are checked, not display names. It returns null when nothing matches.
     */
    fun canonicalChainId(storeName: String): String? {
        val normalizedStoreName = normalize(storeName)
        return activeChains
            .flatMap { definition ->
                definition.aliases.map { alias -> definition to normalize(alias) }
            }
            .sortedByDescending { (_, alias) -> alias.length }
            .firstOrNull { (_, alias) -> alias.isNotBlank() && normalizedStoreName.contains(alias) }
            ?.first
            ?.id
    }

    fun canonicalChainName(chainId: String?): String? {
        return chainId?.let { activeChainsById[it]?.displayName }
    }

    fun normalize(value: String): String {
        return value
            .lowercase(Locale.JAPANESE)
            .replace('\u2010', '-')
            .replace('\u2011', '-')
            .replace('\u2013', '-')
            .replace('\u2014', '-')
            .replace('\u30fc', '-')
            .replace("""[\s\-・･.,、。()（）【】\[\]]""".toRegex(), "")
    }

    private fun confidenceFor(
        distanceMeters: Int,
        locationAccuracyMeters: Float?
    ): Confidence = when {
        // Location accuracy is checked before distance. Accuracy above 100 m gives LOW and
        // accuracy above 50 m gives MEDIUM whatever the distance. With accuracy 60 and distance 8,
        // the result is MEDIUM, not HIGH.
        locationAccuracyMeters != null && locationAccuracyMeters > 100f -> Confidence.LOW
        locationAccuracyMeters != null && locationAccuracyMeters > 50f -> Confidence.MEDIUM
        // Otherwise, distance sets the grade: up to 15 m is HIGH, up to 40 m is MEDIUM, and
        // anything farther is LOW.
        distanceMeters <= 15 -> Confidence.HIGH
        distanceMeters <= 40 -> Confidence.MEDIUM
        else -> Confidence.LOW
    }

    private fun distanceMeters(
        latitudeA: Double,
        longitudeA: Double,
        latitudeB: Double,
        longitudeB: Double
    ): Int {
        val earthRadiusMeters = 6_371_000.0
        val latitudeDelta = Math.toRadians(latitudeB - latitudeA)
        val longitudeDelta = Math.toRadians(longitudeB - longitudeA)
        // Haversine formula: a is the squared half-chord between the points, and c is their
        // angular separation in radians, scaled by the mean Earth radius.
        val a = sin(latitudeDelta / 2) * sin(latitudeDelta / 2) +
            cos(Math.toRadians(latitudeA)) * cos(Math.toRadians(latitudeB)) *
            sin(longitudeDelta / 2) * sin(longitudeDelta / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        // toInt truncates, so 15.9 m becomes 15 and still counts as HIGH.
        return (earthRadiusMeters * c).toInt()
    }
}
