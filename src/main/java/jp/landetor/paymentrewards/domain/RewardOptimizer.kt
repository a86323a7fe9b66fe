/*
 * Ranks ways to pay at one store by pairing point-program offers with payment-method offers and
 * adding their rates to any matching campaign bonuses. optimize builds the allowed point
 * selections and the enabled payment offers from the rule catalog, then pairs each selection with
 * each offer. It drops pairs the combination rules reject and sorts what is left. The one `now`
 * value feeds every date and time check, so all rules are judged at the same instant.
 */
package jp.landetor.paymentrewards.domain

import java.time.LocalDateTime

class RewardOptimizer(private val ruleCatalog: RewardRuleSet = RewardRuleCatalog.default) {
    fun optimize(
        store: StoreCandidate,
        preferences: UserPreferences,
        now: LocalDateTime = LocalDateTime.now()
    ): OptimizationResult {
        val pointSelections = pointSelectionsFor(store, preferences, now)
        val paymentOffers = paymentOffersFor(store, preferences, now)
        val recommendations = buildList {
            pointSelections.forEach { pointSelection ->
                paymentOffers.forEach { paymentOffer ->
                    if (!isCombinationAllowed(store.store.chainId, pointSelection, paymentOffer.method.id)) return@forEach
                    val campaigns = activeCampaignsFor(store, pointSelection, paymentOffer, now)
                    // The rates are added directly: a selection at 1.0, a payment offer at 0.5 and
                    // one campaign adding 0.5 give 2.0.
                    val totalRate = pointSelection.totalRate + paymentOffer.rate + campaigns.sumOf { it.additionalRate }
                    add(
                        Recommendation(
                            store = store,
                            pointSelection = pointSelection,
                            payment = paymentOffer,
                            totalRate = totalRate,
                            approximate = pointSelection.approximate || paymentOffer.approximate,
                            campaignLabels = campaigns.map { it.label }
                        )
                    )
                }
            }
        }.sortedWith(
            compareByDescending<Recommendation> { it.totalRate }
                .thenBy { pointPriority(it.pointSelection) }
                .thenBy { it.payment.method.tieBreakPriority }
        )
        // best is null when nothing survives, for example when no payment method is enabled or
        // every pair was rejected. The alternatives are ranks two to five.
        return OptimizationResult(
            best = recommendations.firstOrNull(),
            alternatives = recommendations.drop(1).take(4)
        )
    }

    private fun pointSelectionsFor(
        store: StoreCandidate,
        preferences: UserPreferences,
        now: LocalDateTime
    ): List<PointSelection> {
        // A store with no chain still gets one empty selection, so its payment offers are paired
        // and ranked on payment rate alone.
        val chainId = store.store.chainId ?: return listOf(PointSelection(emptyList(), true))
        val matching = ruleCatalog.pointRules.filter { it.chainId == chainId }
        if (matching.isEmpty()) return listOf(PointSelection(emptyList(), true))
        // A rule with no time window applies all day. Otherwise the current minute of the day must
        // fall inside it.
        val conditionMatched = matching.filter { rule ->
            rule.matchesStore(store.store) &&
                rule.period.isActiveAt(now.toLocalDate()) &&
                (rule.timeWindow?.contains(now.minuteOfDay()) ?: true)
        }
        if (conditionMatched.isEmpty()) return listOf(PointSelection(emptyList(), true))
        // The store's rules are checked before the user's settings, so the result can tell
        // "nothing matched" apart from "matched but disabled by the user".
        val available = conditionMatched.filter { it.programId in preferences.enabledPointProgramIds }
        if (available.isEmpty()) {
            return listOf(PointSelection(emptyList(), disabledByUser = true))
        }
        // Rules without a selection group each get a group of their own, keyed by rule id, so they
        // combine freely with everything else.
        val grouped = available.groupBy { it.selectionGroup ?: "rule:${it.id}" }
        // Each group contributes at most one offer; build every combination across groups.
        return grouped.values
            .fold(listOf(emptyList<PointOffer>())) { selections, rules ->
                val choices = rules.map { it.toPointOffer(preferences) }.distinctBy {
                    "${it.program.id}:${it.rate}:${it.timing}:${it.note}"
                }
                // Each existing selection either skips this group or takes one of its choices.
                // With group A = {a1, a2} and group B = {b}, the result is [], [a1], [a2], then
                // [], [b], [a1], [a1,b], [a2], [a2,b]. That is 6 = (2+1)×(1+1) selections, and it
                // includes the empty one.
                selections.flatMap { selected -> listOf(selected) + choices.map { selected + it } }
            }
            .map { PointSelection(it.sortedBy { offer -> offer.program.tieBreakPriority }) }
    }

    private fun PointRule.toPointOffer(preferences: UserPreferences): PointOffer {
        val program = PointPrograms.get(programId)
        return PointOffer(
            program = program,
            rate = rate.resolve(preferences),
            rateLabel = rate.display(preferences),
            approximate = rate.isApproximate(),
            timing = timing,
            requiresPaymentMethodId = requiresPaymentMethodId,
            note = note
        )
    }

    private fun paymentOffersFor(
        store: StoreCandidate,
        preferences: UserPreferences,
        now: LocalDateTime
    ): List<PaymentOffer> {
        // Only enabled methods are considered, in the order of PaymentMethods.all. A method with
        // no matching rule gives no offer.
        return PaymentMethods.all
            .asSequence()
            .filter { it.id in preferences.enabledPaymentMethodIds }
            .mapNotNull { methodDefinition ->
                val rule = ruleCatalog.paymentRules
                    .filter { rule ->
                        rule.paymentMethodId == methodDefinition.id &&
                            rule.matchesStore(store.store) &&
                            (rule.requiredPointProgramId == null || rule.requiredPointProgramId in preferences.enabledPointProgramIds) &&
                            rule.period.isActiveAt(now.toLocalDate())
                    }
                    .maxWithOrNull(compareBy<PaymentRule> { it.priority }.thenBy { if (it.appliesToAllChains) 0 else 1 })
                    ?: return@mapNotNull null
                PaymentOffer(
                    method = methodDefinition,
                    rate = rule.rate.resolve(preferences),
                    rateLabel = rule.rate.display(preferences),
                    approximate = rule.rate.isApproximate(),
                    note = rule.note
                )
            }
            .toList()
    }

    /**
     * A combination is rejected when an offer requires a different payment method, or when the
     * last matching combination rule in [ruleCatalog] for any offer disallows it.
     */
    private fun isCombinationAllowed(
        chainId: String?,
        pointSelection: PointSelection,
        paymentMethodId: String
    ): Boolean {
        // An offer tied to one payment method rules out every pairing with any other method.
        if (pointSelection.offers.any {
                it.requiresPaymentMethodId != null && it.requiresPaymentMethodId != paymentMethodId
            }
        ) {
            return false
        }
        // The catalog order matters: the last matching rule overrides earlier ones, and no match
        // means allowed. An empty selection is always allowed.
        return pointSelection.offers.all { offer ->
            ruleCatalog.combinationRules
                .lastOrNull { it.matches(chainId, offer.program.id, paymentMethodId) }
                ?.allowed ?: true
        }
    }

    private fun activeCampaignsFor(
        store: StoreCandidate,
        pointSelection: PointSelection,
        payment: PaymentOffer,
        now: LocalDateTime
    ): List<TemporaryCampaignRule> {
        val pointIds = pointSelection.offers.map { it.program.id }.toSet()
        // A campaign tied to a point program only applies when the selection contains that
        // program, so an empty selection never gets it.
        return ruleCatalog.campaignRules.filter { campaign ->
            campaign.chainId == store.store.chainId &&
                (campaign.paymentMethodId == null || campaign.paymentMethodId == payment.method.id) &&
                (campaign.pointProgramId == null || campaign.pointProgramId in pointIds) &&
                campaign.period.isActiveAt(now.toLocalDate())
        }
    }

    /**
     * Empty selections rank as Int.MAX_VALUE, so at equal total rate they sort after selections
     * that hold offers.
     */
    private fun pointPriority(selection: PointSelection): Int =
        selection.offers.minOfOrNull { it.program.tieBreakPriority } ?: Int.MAX_VALUE
}
