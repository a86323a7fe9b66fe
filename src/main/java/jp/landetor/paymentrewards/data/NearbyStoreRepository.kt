/*
 * Declares the store lookup used by the data layer: a radius search around coordinates and a text
 * search, each reporting failure through Result instead of throwing.
 */
package jp.landetor.paymentrewards.data

import jp.landetor.paymentrewards.domain.Store

interface NearbyStoreRepository {
    suspend fun findNearby(
        latitude: Double,
        longitude: Double,
        radiusMeters: Int = DEFAULT_SEARCH_RADIUS_METERS,
        maxResultCount: Int = DEFAULT_MAX_RESULT_COUNT,
    ): Result<List<Store>>

    /**
     * Text search; [near], when given, biases results toward that point.
     */
    suspend fun search(
        query: String,
        near: StoreSearchCoordinate? = null,
    ): Result<List<Store>>

    companion object {
        // These defaults apply only when the caller omits the arguments; the Places implementation
        // still clamps the count to 1..20.
        const val DEFAULT_SEARCH_RADIUS_METERS = 350
        const val DEFAULT_MAX_RESULT_COUNT = 20
    }
}
