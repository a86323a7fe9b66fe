/*
 * Lists the tracked Google APIs, each with a free quota and a safe limit at 90% of it, where
 * ApiUsageStore stops reserving calls; id forms the stored counter key.
 */
package jp.landetor.paymentrewards.data

enum class GoogleApiUsageKind(
    val id: String,
    val displayName: String,
    val freeLimit: Int,
    val safeLimit: Int,
) {
    GEOLOCATION(
        id = "geolocation",
        displayName = "Geolocation API",
        freeLimit = 10_000,
        safeLimit = 9_000,
    ),
    NEARBY_SEARCH(
        id = "nearby_search",
        displayName = "Nearby Search (New)",
        freeLimit = 5_000,
        safeLimit = 4_500,
    ),
    TEXT_SEARCH(
        id = "text_search",
        displayName = "Text Search (New)",
        freeLimit = 5_000,
        safeLimit = 4_500,
    ),
}
