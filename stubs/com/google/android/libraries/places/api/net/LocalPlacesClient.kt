// Stand-in for the Google Places server: answers both searches from a places file, a JSON list of
// {id, displayName, lat, lng, primaryType, types}, read on each request.
package com.google.android.libraries.places.api.net

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.Place
import java.io.File
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray

class LocalPlacesClient(private val placesFile: File) : PlacesClient {
    override fun searchNearby(request: SearchNearbyRequest): Task<SearchNearbyResponse> = answer {
        val bounds = request.locationRestriction
        SearchNearbyResponse(
            places()
                .filter { distance(it.location!!, bounds.center) <= bounds.radius }
                .filter { place ->
                    request.includedTypes.isEmpty() ||
                        (listOfNotNull(place.primaryType) + place.placeTypes.orEmpty()).any(request.includedTypes::contains)
                }
                .sortedBy { distance(it.location!!, bounds.center) }
                .take(request.maxResultCount),
        )
    }

    override fun searchByText(request: SearchByTextRequest): Task<SearchByTextResponse> = answer {
        val query = request.textQuery.trim().lowercase()
        // The stub keeps only places whose display name contains the query, ignoring case. The
        // real Text Search also matches addresses and place types and ranks by relevance.
        val matches = places().filter { it.displayName.orEmpty().lowercase().contains(query) }
        val centre = request.locationBias?.center
        SearchByTextResponse(
            (if (centre == null) matches else matches.sortedBy { distance(it.location!!, centre) })
                .take(request.maxResultCount),
        )
    }

    private fun <T> answer(block: () -> T): Task<T> =
        runCatching(block).fold({ Tasks.forResult(it) }, { Tasks.forException(it as? Exception ?: RuntimeException(it)) })

    private fun places(): List<Place> {
        val array = JSONArray(placesFile.readText())
        return (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            val types = item.optJSONArray("types") ?: JSONArray()
            Place(
                id = item.getString("id"),
                displayName = item.getString("displayName"),
                location = LatLng(item.getDouble("lat"), item.getDouble("lng")),
                primaryType = item.optString("primaryType").takeIf(String::isNotBlank),
                placeTypes = (0 until types.length()).map(types::getString),
            )
        }
    }

    /** Great-circle distance in metres. */
    private fun distance(a: LatLng, b: LatLng): Double {
        val h = sin(Math.toRadians(b.latitude - a.latitude) / 2).pow(2) +
            cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) *
            sin(Math.toRadians(b.longitude - a.longitude) / 2).pow(2)
        return 2 * 6_371_000.0 * asin(sqrt(h))
    }
}
