/*
 * Wraps the newer rule catalog that syncRuleCatalog has just cached.
 */
package jp.landetor.paymentrewards.data

import jp.landetor.paymentrewards.domain.RewardRuleSet

data class RuleCatalogSyncResult(
    val catalog: RewardRuleSet
)
