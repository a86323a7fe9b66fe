/*
 * Rule keyed by optional chain, point program and payment method ids, stating whether that
 * combination is allowed, with an optional note.
 */
package jp.landetor.paymentrewards.domain

data class CombinationRule(
    val id: String,
    val chainId: String? = null,
    val pointProgramId: String? = null,
    val paymentMethodId: String? = null,
    val allowed: Boolean,
    val note: String? = null,
) {
    fun matches(
        chain: String?,
        pointProgram: String?,
        paymentMethod: String,
    ): Boolean {
        // A null id acts as a wildcard and a set id must equal its argument exactly, so an
        // all-null rule matches anything and a set chainId never matches a null chain.
        return (this.chainId == null || this.chainId == chain) &&
            (this.pointProgramId == null || this.pointProgramId == pointProgram) &&
            (this.paymentMethodId == null || this.paymentMethodId == paymentMethod)
    }
}
