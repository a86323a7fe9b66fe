/*
 * Holds one month's usage items; item throws if the kind is absent.
 */
package jp.landetor.paymentrewards.data

import java.time.YearMonth

data class ApiUsageSnapshot(
    val month: YearMonth,
    val items: List<ApiUsageItem>,
) {
    fun item(kind: GoogleApiUsageKind): ApiUsageItem = items.first { it.kind == kind }
}
