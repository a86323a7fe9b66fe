/*
 * Holds one immutable reward catalog: chains plus point, payment, combination and campaign rules,
 * tagged with a catalog version and its load source.
 */
package jp.landetor.paymentrewards.domain

/**
 * Combination and campaign rules default to empty lists, and source defaults to EMBEDDED when not
 * given.
 */
data class RewardRuleSet(
    val catalogVersion: Int,
    val lastReviewedOn: String,
    val chains: List<ChainDefinition>,
    val pointRules: List<PointRule>,
    val paymentRules: List<PaymentRule>,
    val combinationRules: List<CombinationRule> = emptyList(),
    val campaignRules: List<TemporaryCampaignRule> = emptyList(),
    val releaseNotes: String? = null,
    val source: RuleCatalogSource = RuleCatalogSource.EMBEDDED
)
