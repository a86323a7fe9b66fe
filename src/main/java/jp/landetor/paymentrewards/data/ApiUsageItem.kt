/*
 * Pairs an API kind with its call count, checked against that kind's safe limit.
 */
package jp.landetor.paymentrewards.data

data class ApiUsageItem(
    val kind: GoogleApiUsageKind,
    val used: Int,
) {
    val remaining: Int get() = (kind.safeLimit - used).coerceAtLeast(0)
    val isBlocked: Boolean get() = used >= kind.safeLimit
}
