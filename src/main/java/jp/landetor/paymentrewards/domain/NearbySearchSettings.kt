/*
 * Default nearby-search radius and store limit, the selectable option lists, and a formatter for
 * radius labels.
 */
package jp.landetor.paymentrewards.domain

object NearbySearchSettings {
    const val DEFAULT_RADIUS_METERS = 350
    const val DEFAULT_STORE_LIMIT = 20

    val radiusOptionsMeters: List<Int> = listOf(100, 250, 350, 500, 1000, 2000)
    val storeLimitOptions: List<Int> = listOf(5, 10, 20)

    /**
     * Whole kilometres print as km, everything else as metres: 2000 gives "2km", 1500 gives
     * "1500m", and 350 gives "350m".
     */
    fun radiusLabel(meters: Int): String =
        if (meters >= 1000 && meters % 1000 == 0) "${meters / 1000}km" else "${meters}m"
}
