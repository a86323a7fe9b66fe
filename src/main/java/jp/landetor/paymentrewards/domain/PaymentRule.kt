/*
 * Describes one payment method's reward rate and where it applies; the match methods check a
 * store's chain and, if set, its merchant context.
 */
package jp.landetor.paymentrewards.domain

data class PaymentRule(
    val id: String,
    val paymentMethodId: String,
    val chainIds: Set<String> = emptySet(),
    val appliesToAllChains: Boolean = false,
    val rate: RateSpec,
    val requiredMerchantContext: MerchantContext? = null,
    val requiredPointProgramId: String? = null,
    val note: String? = null,
    val priority: Int = 0,
    val period: ValidPeriod = ValidPeriod(),
) {
    /**
     * A store without a chain matches only rules with appliesToAllChains.
     */
    fun matchesChain(chainId: String?): Boolean =
        appliesToAllChains || (chainId != null && chainId in chainIds)

    fun matchesStore(store: Store): Boolean =
        matchesChain(store.chainId) &&
            (requiredMerchantContext == null || requiredMerchantContext == store.merchantContext)
}
