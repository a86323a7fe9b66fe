/*
 * Marks where a rule catalog came from; RewardRuleSet uses EMBEDDED by default.
 */
package jp.landetor.paymentrewards.domain

enum class RuleCatalogSource {
    EMBEDDED,
    CACHED,
    REMOTE
}
