/*
 * Contract for finding stores either around a coordinate within a radius or by a text query.
 */
package jp.landetor.paymentrewards.domain

interface StoreLocator {
    /**
     * Radius defaults to NearbySearchSettings.DEFAULT_RADIUS_METERS, and location accuracy may be
     * omitted.
     */
    fun findNearby(
        latitude: Double,
        longitude: Double,
        radiusMeters: Int = NearbySearchSettings.DEFAULT_RADIUS_METERS,
        locationAccuracyMeters: Float? = null
    ): List<StoreCandidate>

    fun search(query: String): List<Store>
}
