/*
 * Converts reward rule catalogs between JSON and RewardRuleSet; parsing applies a JSON update on
 * top of a base rule set rather than reading a standalone document. parse checks the header
 * fields, merges each of the five rule collections by id through upsert, removes disabled ids,
 * then runs validate for unique ids, cross-references and rate ranges, returning any failure as a
 * failed Result. The private JSONObject readers share one convention: an absent key keeps the
 * fallback (usually the existing entry's value), an explicit null clears it, and malformed values
 * throw. encode writes a full catalog with replaceCollections set, so parsing its output rebuilds
 * the same collections.
 */
package jp.landetor.paymentrewards.domain

import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

object RuleCatalogJsonCodec {
    /**
     * parse accepts only documents whose schemaVersion equals this, and encode stamps it on every
     * output.
     */
    const val SCHEMA_VERSION = 1

    /**
     * runCatching turns every exception thrown below, from org.json, date parsing, require or
     * error, into Result.failure, so callers never see a throw. catalogVersion and lastReviewedOn
     * always come from the document, while rule entries are merged into base.
     */
    fun parse(body: String, base: RewardRuleSet = RewardRuleCatalog.default): Result<RewardRuleSet> = runCatching {
        val root = JSONObject(body)
        // requiredInt already rejects values of zero or below, so a schemaVersion of 0 fails with
        // "must be positive" before the version comparison runs.
        val requestedSchemaVersion = root.requiredInt("schemaVersion")
        require(requestedSchemaVersion == SCHEMA_VERSION) { "Unsupported rule catalog schema" }

        val version = root.requiredInt("catalogVersion")
        require(version > 0) { "catalogVersion must be positive" }
        val reviewedOn = root.requiredString("lastReviewedOn")
        // Parsed only to reject a date that is not ISO yyyy-MM-dd; the result is discarded and the
        // original string is stored.
        LocalDate.parse(reviewedOn)

        // These ids are removed from all five collections after merging, so an entry updated in
        // this same document is still dropped, and an id shared by entries in different
        // collections removes each of them.
        val disabledIds = root.optionalStringSet("disabledRuleIds").orEmpty()
        // When set, the update replaces the base collections instead of merging into them.
        val replaceCollections = root.optBoolean("replaceCollections", false)
        // With empty collections upsert finds no existing entry, so every listed item is parsed
        // with a null current value and omitted fields take their defaults or fail as required.
        val mergeBase = if (replaceCollections) {
            base.copy(
                chains = emptyList(),
                pointRules = emptyList(),
                paymentRules = emptyList(),
                combinationRules = emptyList(),
                campaignRules = emptyList()
            )
        } else {
            base
        }
        // Order matters: upsert first, then withoutIds, so disabling wins over updates, and
        // validate sees only the merged, filtered result.
        val chains = mergeBase.chains.upsert(root.optionalArray("chains"), { it.id }, ::parseChain).withoutIds(disabledIds) { it.id }
        val pointRules = mergeBase.pointRules.upsert(root.optionalArray("pointRules"), { it.id }, ::parsePointRule).withoutIds(disabledIds) { it.id }
        val paymentRules = mergeBase.paymentRules.upsert(root.optionalArray("paymentRules"), { it.id }, ::parsePaymentRule).withoutIds(disabledIds) { it.id }
        val combinationRules = mergeBase.combinationRules.upsert(root.optionalArray("combinationRules"), { it.id }, ::parseCombinationRule).withoutIds(disabledIds) { it.id }
        val campaignRules = mergeBase.campaignRules.upsert(root.optionalArray("campaignRules"), { it.id }, ::parseCampaignRule).withoutIds(disabledIds) { it.id }

        // validate runs via also, so the set is returned only when every reference and range check
        // passes; releaseNotes keeps the base's notes when the key is absent and becomes null when
        // it is explicitly null or blank.
        RewardRuleSet(
            catalogVersion = version,
            lastReviewedOn = reviewedOn,
            chains = chains,
            pointRules = pointRules,
            paymentRules = paymentRules,
            combinationRules = combinationRules,
            campaignRules = campaignRules,
            releaseNotes = root.optionalString("releaseNotes", base.releaseNotes)
        ).also(::validate)
    }

    /**
     * Every field of each entry is written so the output stands alone, and replaceCollections true
     * makes parse drop the base's collections instead of merging into them. putNullable leaves
     * null optional fields out, which parse treats as absent, giving the same null on the rebuilt
     * entry.
     */
    fun encode(catalog: RewardRuleSet): String = JSONObject()
        .put("schemaVersion", SCHEMA_VERSION)
        .put("catalogVersion", catalog.catalogVersion)
        .put("lastReviewedOn", catalog.lastReviewedOn)
        .put("replaceCollections", true)
        .put("chains", JSONArray().apply { catalog.chains.forEach { put(it.toJson()) } })
        .put("pointRules", JSONArray().apply { catalog.pointRules.forEach { put(it.toJson()) } })
        .put("paymentRules", JSONArray().apply { catalog.paymentRules.forEach { put(it.toJson()) } })
        .put("combinationRules", JSONArray().apply { catalog.combinationRules.forEach { put(it.toJson()) } })
        .put("campaignRules", JSONArray().apply { catalog.campaignRules.forEach { put(it.toJson()) } })
        .put("releaseNotes", catalog.releaseNotes ?: JSONObject.NULL)
        .toString()

    /**
     * The display name is always added to the alias set, so toJson writes it back among the
     * aliases; re-parsing that output gives the same set because duplicates collapse. An update
     * that omits aliases keeps the current ones.
     */
    private fun parseChain(item: JSONObject, current: ChainDefinition?): ChainDefinition {
        val displayName = item.requiredString("displayName", current?.displayName)
        val aliases = item.optionalStringSet("aliases") ?: current?.aliases.orEmpty()
        return ChainDefinition(item.requiredString("id"), displayName, (aliases + displayName).filter(String::isNotBlank).toSet())
    }

    private fun parsePointRule(item: JSONObject, current: PointRule?): PointRule {
        // Timing falls back to the current entry, then to BEFORE_PAYMENT; names are upper-cased
        // before matching, so "before_payment" is accepted.
        val timing = item.enumValue("timing", PointTiming::valueOf, current?.timing ?: PointTiming.BEFORE_PAYMENT)
        return PointRule(
            id = item.requiredString("id"),
            chainId = item.requiredString("chainId", current?.chainId),
            programId = item.requiredString("programId", current?.programId),
            rate = item.rate("rate", current?.rate),
            timing = timing,
            selectionGroup = item.optionalString("selectionGroup", current?.selectionGroup),
            timeWindow = item.timeWindow("timeWindow", current?.timeWindow),
            requiresPaymentMethodId = item.optionalString("requiresPaymentMethodId", current?.requiresPaymentMethodId),
            requiredJrePointMarker = item.enumValueOrNull("requiredJrePointMarker", JrePointMarker::valueOf, current?.requiredJrePointMarker),
            note = item.optionalString("note", current?.note),
            period = item.period("period", current?.period ?: ValidPeriod())
        )
    }

    /**
     * appliesToAllChains and priority default to false and 0 for new entries; an update that omits
     * chainIds keeps the existing set.
     */
    private fun parsePaymentRule(item: JSONObject, current: PaymentRule?): PaymentRule = PaymentRule(
        id = item.requiredString("id"),
        paymentMethodId = item.requiredString("paymentMethodId", current?.paymentMethodId),
        chainIds = item.optionalStringSet("chainIds") ?: current?.chainIds.orEmpty(),
        appliesToAllChains = item.booleanValue("appliesToAllChains", current?.appliesToAllChains ?: false),
        rate = item.rate("rate", current?.rate),
        requiredMerchantContext = item.enumValueOrNull("requiredMerchantContext", MerchantContext::valueOf, current?.requiredMerchantContext),
        requiredPointProgramId = item.optionalString("requiredPointProgramId", current?.requiredPointProgramId),
        note = item.optionalString("note", current?.note),
        priority = item.intValue("priority", current?.priority ?: 0),
        period = item.period("period", current?.period ?: ValidPeriod())
    )

    /**
     * additionalRate and label are required for a new campaign but inherited from the current
     * entry when an update omits them.
     */
    private fun parseCampaignRule(item: JSONObject, current: TemporaryCampaignRule?): TemporaryCampaignRule = TemporaryCampaignRule(
        id = item.requiredString("id"),
        chainId = item.requiredString("chainId", current?.chainId),
        paymentMethodId = item.optionalString("paymentMethodId", current?.paymentMethodId),
        pointProgramId = item.optionalString("pointProgramId", current?.pointProgramId),
        additionalRate = item.doubleValue("additionalRate", current?.additionalRate),
        label = item.requiredString("label", current?.label),
        period = item.period("period", current?.period ?: ValidPeriod())
    )

    /**
     * allowed has no default, so a new combination rule without it fails, while chainId,
     * pointProgramId and paymentMethodId may all stay null.
     */
    private fun parseCombinationRule(item: JSONObject, current: CombinationRule?): CombinationRule = CombinationRule(
        id = item.requiredString("id"),
        chainId = item.optionalString("chainId", current?.chainId),
        pointProgramId = item.optionalString("pointProgramId", current?.pointProgramId),
        paymentMethodId = item.optionalString("paymentMethodId", current?.paymentMethodId),
        allowed = item.booleanValue("allowed", current?.allowed),
        note = item.optionalString("note", current?.note)
    )

    /**
     * A present rate must be an object whose type is compared case-insensitively: "fixed" reads a
     * required finite value plus optional display and approximate (default false), and
     * "rakuten_pay" reads no fields. An explicit null fails as not an object, so a rate can't be
     * cleared.
     */
    private fun JSONObject.rate(name: String, fallback: RateSpec?): RateSpec {
        if (!has(name)) return fallback ?: throw IllegalArgumentException("$name is required")
        val value = optJSONObject(name) ?: error("$name must be an object")
        return when (value.requiredString("type").lowercase()) {
            "fixed" -> RateSpec.Fixed(value.doubleValue("value"), value.optionalString("display"), value.booleanValue("approximate", false))
            "rakuten_pay" -> RateSpec.RakutenPay
            else -> error("Unknown rate type")
        }
    }

    /**
     * Absent keeps the fallback, JSON null clears the window, and an object replaces it whole with
     * two integer minutes and a required label; a partial object does not merge with the fallback.
     */
    private fun JSONObject.timeWindow(name: String, fallback: TimeWindow?): TimeWindow? {
        if (!has(name)) return fallback
        if (isNull(name)) return null
        val value = optJSONObject(name) ?: error("$name must be an object")
        return TimeWindow(value.intValue("startMinuteInclusive"), value.intValue("endMinuteInclusive"), value.requiredString("label"))
    }

    private fun JSONObject.period(name: String, fallback: ValidPeriod): ValidPeriod {
        if (!has(name)) return fallback
        // Null resets to the no-argument ValidPeriod() rather than to null; inside the object each
        // bound is optional, and an omitted bound stays null instead of inheriting the fallback's.
        if (isNull(name)) return ValidPeriod()
        val value = optJSONObject(name) ?: error("$name must be an object")
        return ValidPeriod(value.optionalString("startsOn")?.let(LocalDate::parse), value.optionalString("endsOn")?.let(LocalDate::parse))
    }

    /**
     * Ids are checked first, then cross-references: chain ids must exist in this catalog, while
     * point program and payment method ids must exist in PointPrograms.all and PaymentMethods.all.
     */
    private fun validate(catalog: RewardRuleSet) {
        requireUniqueIds("chains", catalog.chains.map(ChainDefinition::id))
        requireUniqueIds("pointRules", catalog.pointRules.map(PointRule::id))
        requireUniqueIds("paymentRules", catalog.paymentRules.map(PaymentRule::id))
        requireUniqueIds("combinationRules", catalog.combinationRules.map(CombinationRule::id))
        requireUniqueIds("campaignRules", catalog.campaignRules.map(TemporaryCampaignRule::id))

        val chainIds = catalog.chains.map(ChainDefinition::id).toSet()
        val pointIds = PointPrograms.all.map(PointProgramDefinition::id).toSet()
        val paymentIds = PaymentMethods.all.map(PaymentMethodDefinition::id).toSet()
        catalog.pointRules.forEach { rule ->
            require(rule.chainId in chainIds) { "Unknown point rule chain: ${rule.chainId}" }
            require(rule.programId in pointIds) { "Unknown point program: ${rule.programId}" }
            val rate = rule.rate
            // Payment rules may use RakutenPay, but point rules accept only Fixed rates, and the
            // smart cast lets the range check follow.
            require(rate is RateSpec.Fixed) { "Point rules must use a fixed rate" }
            validateFixedRate(rate)
            rule.requiresPaymentMethodId?.let { require(it in paymentIds) { "Unknown payment method: $it" } }
        }
        catalog.paymentRules.forEach { rule ->
            require(rule.paymentMethodId in paymentIds) { "Unknown payment method: ${rule.paymentMethodId}" }
            // Chain ids are checked only when the rule does not apply to all chains; an empty
            // chainIds set passes because all is true on an empty collection.
            require(rule.appliesToAllChains || rule.chainIds.all(chainIds::contains)) { "Unknown payment rule chain" }
            rule.requiredPointProgramId?.let { require(it in pointIds) { "Unknown point program: $it" } }
            when (val rate = rule.rate) {
                is RateSpec.Fixed -> validateFixedRate(rate)
                RateSpec.RakutenPay -> Unit
            }
        }
        catalog.campaignRules.forEach { rule ->
            require(rule.chainId in chainIds) { "Unknown campaign chain: ${rule.chainId}" }
            // Unlike fixed rates, campaign rates have no upper bound here, only finite and at
            // least 0.
            require(rule.additionalRate.isFinite() && rule.additionalRate >= 0.0) { "Campaign rate must be non-negative" }
            rule.paymentMethodId?.let { require(it in paymentIds) { "Unknown payment method: $it" } }
            rule.pointProgramId?.let { require(it in pointIds) { "Unknown point program: $it" } }
        }
        catalog.combinationRules.forEach { rule ->
            rule.chainId?.let { require(it in chainIds) { "Unknown combination chain: $it" } }
            rule.pointProgramId?.let { require(it in pointIds) { "Unknown point program: $it" } }
            rule.paymentMethodId?.let { require(it in paymentIds) { "Unknown payment method: $it" } }
        }
    }

    private fun validateFixedRate(rate: RateSpec.Fixed) {
        // Both ends are inclusive: 0.0 and 100.0 pass, while 100.5, NaN and infinity fail.
        require(rate.rate.isFinite() && rate.rate >= 0.0 && rate.rate <= 100.0) { "Rate must be between 0 and 100" }
    }

    private fun requireUniqueIds(label: String, ids: List<String>) {
        // Duplicates are found by size: ids ["a", "a", "b"] give 3 against 2 distinct, so the
        // check fails; blank ids fail with the same message.
        require(ids.none(String::isBlank) && ids.size == ids.toSet().size) { "$label contains duplicate or blank ids" }
    }

    // Entries are keyed by id: an update replaces the entry with the same id (parsed on top of it) or appends a new one.
    private fun <T> List<T>.upsert(
        updates: JSONArray?,
        idOf: (T) -> String,
        parse: (JSONObject, T?) -> T
    ): List<T> {
        // LinkedHashMap keeps the base order: an updated id stays in its original place and new
        // ids are appended in document order. Base entries sharing an id collapse to the last of
        // them at the first one's position.
        val values = LinkedHashMap<String, T>()
        for (value in this) {
            values[idOf(value)] = value
        }
        if (updates != null) {
            for (index in 0 until updates.length()) {
                val item = updates.optJSONObject(index) ?: error("Rule entry must be an object")
                val id = item.requiredString("id")
                // The existing entry, if any, is passed as current so omitted fields inherit its
                // values; if one update lists an id twice, the second item is parsed on top of the
                // first's result.
                values[id] = parse(item, values[id])
            }
        }
        return values.values.toList()
    }

    private fun <T> List<T>.withoutIds(ids: Set<String>, idOf: (T) -> String): List<T> = filterNot {
        idOf(it) in ids
    }

    /**
     * Absent and explicit null both mean no array, while any other non-array value fails.
     */
    private fun JSONObject.optionalArray(name: String): JSONArray? = if (!has(name) || isNull(name)) null else optJSONArray(name) ?: error("$name must be an array")

    /**
     * Only absence yields the fallback: a present value is trimmed and, if blank, gives null, so
     * "" clears an optional field. optString also turns non-string values such as numbers into
     * their text.
     */
    private fun JSONObject.optionalString(name: String, fallback: String? = null): String? {
        if (!has(name)) return fallback
        if (isNull(name)) return null
        return optString(name).trim().takeIf(String::isNotBlank)
    }

    /**
     * Because a present blank value gives null rather than the fallback, "label": "  " fails here
     * even when the current entry has a label.
     */
    private fun JSONObject.requiredString(name: String, fallback: String? = null): String = optionalString(name, fallback) ?: throw IllegalArgumentException("$name is required")

    /**
     * Entries are trimmed and must not be blank, and repeated values collapse into one.
     */
    private fun JSONObject.optionalStringSet(name: String): Set<String>? = optionalArray(name)?.let { array ->
        buildSet {
            for (index in 0 until array.length()) {
                val value = array.optString(index).trim()
                require(value.isNotBlank()) { "$name contains a blank value" }
                add(value)
            }
        }
    }

    /**
     * Requires at least 1, so 0 and negatives are rejected.
     */
    private fun JSONObject.requiredInt(name: String, fallback: Int? = null): Int = intValue(name, fallback).also { require(it > 0) { "$name must be positive" } }

    private fun JSONObject.intValue(name: String, fallback: Int? = null): Int {
        if (!has(name)) return fallback ?: throw IllegalArgumentException("$name is required")
        return try {
            getInt(name)
        } catch (_: Exception) {
            error("$name must be an integer")
        }
    }

    private fun JSONObject.doubleValue(name: String, fallback: Double? = null): Double {
        if (!has(name)) return fallback ?: throw IllegalArgumentException("$name is required")
        // Unparseable values come back as NaN and fail the finite check, as do infinities; a
        // fallback returned above skips this check.
        return optDouble(name, Double.NaN).also { require(it.isFinite()) { "$name must be finite" } }
    }

    private fun JSONObject.booleanValue(name: String, fallback: Boolean?): Boolean {
        if (!has(name)) return fallback ?: throw IllegalArgumentException("$name is required")
        return try {
            getBoolean(name)
        } catch (_: Exception) {
            error("$name must be boolean")
        }
    }

    private inline fun <T : Enum<T>> JSONObject.enumValue(name: String, parse: (String) -> T, fallback: T): T {
        if (!has(name)) return fallback
        // Unlike enumValueOrNull, an explicit null reaches requiredString and throws, reported as
        // an unknown value, so timing can't be cleared; unknown names from valueOf get the same
        // message.
        return runCatching { parse(requiredString(name).uppercase()) }.getOrElse { error("Unknown $name") }
    }

    // Like enumValue, but an explicit JSON null clears the value.
    private inline fun <T : Enum<T>> JSONObject.enumValueOrNull(name: String, parse: (String) -> T, fallback: T?): T? {
        if (!has(name)) return fallback
        if (isNull(name)) return null
        return runCatching { parse(requiredString(name).uppercase()) }.getOrElse { error("Unknown $name") }
    }

    private fun ChainDefinition.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("displayName", displayName)
        .put("aliases", JSONArray().apply { aliases.forEach(::put) })

    /**
     * Enums are written by name, the upper-case form the parse side matches after upper-casing.
     */
    private fun PointRule.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("chainId", chainId)
        .put("programId", programId)
        .put("rate", rate.toJson())
        .put("timing", timing.name)
        .putNullable("selectionGroup", selectionGroup)
        .putNullable("timeWindow", timeWindow?.toJson())
        .putNullable("requiresPaymentMethodId", requiresPaymentMethodId)
        .putNullable("requiredJrePointMarker", requiredJrePointMarker?.name)
        .putNullable("note", note)
        .put("period", period.toJson())

    private fun PaymentRule.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("paymentMethodId", paymentMethodId)
        .put("chainIds", JSONArray().apply { chainIds.forEach(::put) })
        .put("appliesToAllChains", appliesToAllChains)
        .put("rate", rate.toJson())
        .putNullable("requiredMerchantContext", requiredMerchantContext?.name)
        .putNullable("requiredPointProgramId", requiredPointProgramId)
        .putNullable("note", note)
        .put("priority", priority)
        .put("period", period.toJson())

    private fun TemporaryCampaignRule.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("chainId", chainId)
        .putNullable("paymentMethodId", paymentMethodId)
        .putNullable("pointProgramId", pointProgramId)
        .put("additionalRate", additionalRate)
        .put("label", label)
        .put("period", period.toJson())

    private fun CombinationRule.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .putNullable("chainId", chainId)
        .putNullable("pointProgramId", pointProgramId)
        .putNullable("paymentMethodId", paymentMethodId)
        .put("allowed", allowed)
        .putNullable("note", note)

    /**
     * Fixed writes its numeric rate under "value", the key rate() reads back; RakutenPay writes
     * only its type.
     */
    private fun RateSpec.toJson(): JSONObject = when (this) {
        is RateSpec.Fixed -> JSONObject().put("type", "fixed").put("value", rate)
            .putNullable("display", display)
            .put("approximate", approximate)
        RateSpec.RakutenPay -> JSONObject().put("type", "rakuten_pay")
    }

    private fun TimeWindow.toJson(): JSONObject = JSONObject()
        .put("startMinuteInclusive", startMinuteInclusive)
        .put("endMinuteInclusive", endMinuteInclusive)
        .put("label", label)

    /**
     * LocalDate.toString gives ISO dates, the form LocalDate.parse reads back in period().
     */
    private fun ValidPeriod.toJson(): JSONObject = JSONObject()
        .putNullable("startsOn", startsOn?.toString())
        .putNullable("endsOn", endsOn?.toString())

    /**
     * put returns the same object, so both branches return this and the call chain continues; a
     * null value leaves the key absent.
     */
    private fun JSONObject.putNullable(name: String, value: Any?): JSONObject = value?.let { put(name, it) } ?: this
}
