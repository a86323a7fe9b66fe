/*
 * Builds display sections for the reward rules that are active on a given date. One section covers
 * payment-method rules and the other covers point-card presentation rules. Each active rule
 * becomes a RewardConditionEntry whose labels come from the private helpers below. Names are
 * resolved through the rule set, PaymentMethods and PointPrograms. Sections with no entries are
 * dropped, so zero, one or two sections come back.
 */
package jp.landetor.paymentrewards.domain

import java.time.LocalDate

object RewardConditionCatalog {
    /**
     * With the defaults this gives today's conditions from the default catalog. A rule is kept
     * only when its period is active at asOf, and the payment section always comes before the
     * point section.
     */
    fun current(
        asOf: LocalDate = LocalDate.now(),
        catalog: RewardRuleSet = RewardRuleCatalog.default,
    ): List<RewardConditionSection> {
        return listOf(
            RewardConditionSection(
                title = "決済の還元",
                description = "通常ルールです。ポイントカード提示分とは別に計算されます。",
                entries = catalog.paymentRules
                    .filter { it.period.isActiveAt(asOf) }
                    .map { rule ->
                        val method = PaymentMethods.get(rule.paymentMethodId)
                        // approximate is true only for a Fixed rate that is marked approximate;
                        // RakutenPay always yields false.
                        RewardConditionEntry(
                            title = method.displayName,
                            rateLabel = conditionLabel(rule.rate),
                            scopeLabel = paymentScopeLabel(catalog, rule),
                            detailLabel = method.modeLabel,
                            note = rule.note,
                            approximate = (rule.rate as? RateSpec.Fixed)?.approximate == true,
                            periodLabel = conditionLabel(rule.period),
                            category = ConditionCategory.PAYMENT,
                        )
                    },
            ),
            RewardConditionSection(
                title = "ポイントカードの提示",
                description = "会計前に提示するポイントカードの通常ルールです。",
                entries = catalog.pointRules
                    .filter { it.period.isActiveAt(asOf) }
                    .map { rule ->
                        val point = PointPrograms.get(rule.programId)
                        // The title joins the chain's display name, or the raw chain id when no
                        // chain matches, with the point program's name.
                        RewardConditionEntry(
                            title = "${chainName(catalog, rule.chainId)} × ${point.displayName}",
                            rateLabel = conditionLabel(rule.rate),
                            scopeLabel = pointScopeLabel(rule),
                            detailLabel = rule.timing.label,
                            note = rule.note,
                            approximate = (rule.rate as? RateSpec.Fixed)?.approximate == true,
                            periodLabel = conditionLabel(rule.period),
                            category = ConditionCategory.POINT,
                        )
                    },
            ),
        ).filter { it.entries.isNotEmpty() }
    }

    /**
     * Checks run in order: a TRANSIT context wins even if the rule also applies to all chains,
     * then the all-chains flag, and otherwise the listed chain names joined.
     */
    private fun paymentScopeLabel(
        catalog: RewardRuleSet,
        rule: PaymentRule,
    ): String =
        when {
            rule.requiredMerchantContext == MerchantContext.TRANSIT -> "対象：JR東日本の在来線"
            rule.appliesToAllChains -> "対象：一般店舗のfallback"
            else -> "対象：${rule.chainIds.map { chainName(catalog, it) }.joinToString("、")}"
        }

    private fun pointScopeLabel(rule: PointRule): String {
        val parts = buildList {
            rule.timeWindow?.let { add("時間帯：${it.label}") }
            rule.requiredJrePointMarker?.let { marker ->
                val label = when (marker) {
                    JrePointMarker.GREEN -> "緑マーク"
                    JrePointMarker.YELLOW -> "黄色マーク"
                    JrePointMarker.BOTH -> "緑・黄色マーク"
                    JrePointMarker.NONE -> "マーク指定なし"
                }
                add("JRE POINT $label")
            }
            rule.requiresPaymentMethodId?.let { paymentId ->
                add("併用条件：${PaymentMethods.get(paymentId).shortName}")
            }
        }
        // Parts keep the order time window, marker, payment method. With none set, one default
        // scope label is used instead of an empty string.
        return parts.ifEmpty { listOf("対象店舗で提示") }.joinToString("／")
    }

    /**
     * An unknown chain id falls back to the id itself rather than failing.
     */
    private fun chainName(catalog: RewardRuleSet, chainId: String): String =
        catalog.chains.firstOrNull { it.id == chainId }?.displayName ?: chainId

    /**
     * A Fixed rate prefers its display text and otherwise prints the raw number, so 0.5 becomes
     * "0.5%".
     */
    private fun conditionLabel(rate: RateSpec): String =
        when (rate) {
            is RateSpec.Fixed -> rate.display ?: "${rate.rate}%"
            RateSpec.RakutenPay -> "1.0%（条件達成時1.5%）"
        }

    /**
     * Returns null only when both ends are open. A single missing end gets placeholder text, so
     * the label still reads as a range.
     */
    private fun conditionLabel(period: ValidPeriod): String? =
        if (period.startsOn == null && period.endsOn == null) {
            null
        } else {
            val start = period.startsOn?.toString() ?: "開始日不明"
            val end = period.endsOn?.toString() ?: "終了日未定"
            "期間：$start ～ $end"
        }
}
