/*
 * Looks up stores through the Places SDK, either near a point or by free text, and turns each
 * returned place into a domain Store. Both searches share one lazily built client and fail early
 * when no client can be made. They then ask usageStore for a reservation of the matching usage
 * kind before any request is sent. Requests run inside runCatching and wait on the SDK task for at
 * most fifteen seconds, so timeouts and SDK errors come back as a failed Result rather than being
 * thrown.
 */
package jp.landetor.paymentrewards.data

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.CircularBounds
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.api.net.SearchByTextRequest
import com.google.android.libraries.places.api.net.SearchNearbyRequest
import java.util.Locale
import java.util.concurrent.TimeUnit
import jp.landetor.paymentrewards.BuildConfig
import jp.landetor.paymentrewards.domain.Store
import jp.landetor.paymentrewards.domain.StoreCatalog

class GooglePlacesStoreRepository(
    context: Context,
    private val apiKey: String = BuildConfig.GOOGLE_MAPS_API_KEY,
    private val usageStore: ApiUsageStore = ApiUsageStore(context),
) : NearbyStoreRepository {
    private val applicationContext = context.applicationContext
    /**
     * Built at most once, on first use. A failure, whether a blank key or an exception from
     * initialization, is cached too, so later calls get the same failure for the life of this
     * instance.
     */
    private val placesClientResult: Result<PlacesClient> by lazy {
        if (apiKey.isBlank()) {
            Result.failure(PlacesApiKeyMissingException())
        } else {
            runCatching {
                // Initialization is skipped when the Places SDK is already set up in this process,
                // in which case the key and locale given then stay in effect.
                if (!Places.isInitialized()) {
                    Places.initializeWithNewPlacesApiEnabled(
                        applicationContext,
                        apiKey,
                        Locale.JAPAN,
                    )
                }
                Places.createClient(applicationContext)
            }
        }
    }

    override suspend fun findNearby(
        latitude: Double,
        longitude: Double,
        radiusMeters: Int,
        maxResultCount: Int,
    ): Result<List<Store>> {
        // The client is resolved before the reservation, so a missing key or failed setup returns
        // its failure without using up a usage reservation.
        val placesClient = placesClientResult.getOrElse { return Result.failure(it) }
        // A refused reservation returns a failure naming the usage kind, and no request is sent.
        if (!usageStore.tryReserve(GoogleApiUsageKind.NEARBY_SEARCH)) {
            return Result.failure(GoogleApiUsageLimitReachedException(GoogleApiUsageKind.NEARBY_SEARCH))
        }

        return runCatching {
            // The caller's count is clamped to 1..20, so 0 becomes 1 and 50 becomes 20. Results
            // are ranked by distance from the circle's centre and limited to INCLUDED_TYPES.
            val request = SearchNearbyRequest
                .builder(
                    CircularBounds.newInstance(LatLng(latitude, longitude), radiusMeters.toDouble()),
                    PLACE_FIELDS,
                )
                .setIncludedTypes(
                    INCLUDED_TYPES,
                )
                .setMaxResultCount(maxResultCount.coerceIn(1, MAX_RESULT_COUNT))
                .setRankPreference(SearchNearbyRequest.RankPreference.DISTANCE)
                .setRegionCode(REGION_CODE)
                .build()

            // Places lacking an id, name or location are dropped, and distinctBy keeps only the
            // first Store for each id.
            placesClient.searchNearby(request)
                .await()
                .places
                .mapNotNull { it.toStore() }
                .distinctBy { it.id }
        }
    }

    override suspend fun search(
        query: String,
        near: StoreSearchCoordinate?,
    ): Result<List<Store>> {
        val normalizedQuery = query.trim()
        // A blank or whitespace-only query succeeds with an empty list before the client is
        // touched or any reservation is taken.
        if (normalizedQuery.isBlank()) return Result.success(emptyList())

        val placesClient = placesClientResult.getOrElse { return Result.failure(it) }
        if (!usageStore.tryReserve(GoogleApiUsageKind.TEXT_SEARCH)) {
            return Result.failure(GoogleApiUsageLimitReachedException(GoogleApiUsageKind.TEXT_SEARCH))
        }

        return runCatching {
            // Asks for at most ten results. When near is given, results are biased toward a 5 km
            // circle around it; otherwise only the query and the JP region code steer the search.
            val request = SearchByTextRequest
                .builder(normalizedQuery, PLACE_FIELDS)
                .setMaxResultCount(TEXT_SEARCH_MAX_RESULT_COUNT)
                .setRankPreference(SearchByTextRequest.RankPreference.DISTANCE)
                .setRegionCode(REGION_CODE)
                .apply {
                    near?.let {
                        setLocationBias(
                            CircularBounds.newInstance(
                                LatLng(it.latitude, it.longitude),
                                TEXT_SEARCH_RADIUS_METERS.toDouble(),
                            ),
                        )
                    }
                }
                .build()

            placesClient.searchByText(request)
                .await()
                .places
                .mapNotNull { it.toStore() }
                .distinctBy { it.id }
        }
    }

    /**
     * Returns null when the id, display name or location is absent. An id such as abc becomes
     * google-place:abc, and chainId is derived from the display name.
     */
    private fun Place.toStore(): Store? {
        val placeId = id ?: return null
        val displayName = displayName ?: return null
        val location = location ?: return null
        // Merges the primary type and the full type list into a set, so a primary type that also
        // appears in the list is kept once.
        val types = buildSet {
            primaryType?.let { add(it) }
            placeTypes.orEmpty().forEach { add(it) }
        }

        return Store(
            id = "google-place:$placeId",
            name = displayName,
            chainId = StoreCatalog.canonicalChainId(displayName),
            latitude = location.latitude,
            longitude = location.longitude,
            types = types,
        )
    }

    /**
     * Blocks the calling thread until the task finishes. After fifteen seconds Tasks.await throws
     * a TimeoutException, and a failed task throws an ExecutionException; the surrounding
     * runCatching catches both.
     */
    private fun <T> Task<T>.await(): T =
        Tasks.await(this, REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)

    private companion object {
        const val REQUEST_TIMEOUT_SECONDS = 15L
        const val MAX_RESULT_COUNT = 20
        const val TEXT_SEARCH_MAX_RESULT_COUNT = 10
        const val TEXT_SEARCH_RADIUS_METERS = 5_000
        const val REGION_CODE = "JP"

        // These are the only fields requested, and they are exactly the ones toStore reads.
        val PLACE_FIELDS: List<Place.Field> = listOf(
            Place.Field.ID,
            Place.Field.DISPLAY_NAME,
            Place.Field.LOCATION,
            Place.Field.PRIMARY_TYPE,
            Place.Field.TYPES,
        )

        // Only nearby search applies this type filter; text search returns places of any type.
        val INCLUDED_TYPES: List<String> = listOf(
            "convenience_store",
            "restaurant",
            "fast_food_restaurant",
            "cafe",
            "supermarket",
            "grocery_store",
            "department_store",
            "electronics_store",
            "shopping_mall",
            "train_station",
            "transit_station",
        )
    }
}
