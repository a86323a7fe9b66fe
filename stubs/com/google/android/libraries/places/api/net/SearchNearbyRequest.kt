// Stand-in for the Google Places SDK's nearby search request, with the builder calls used.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.CircularBounds
import com.google.android.libraries.places.api.model.Place

class SearchNearbyRequest private constructor(
    val locationRestriction: CircularBounds,
    val placeFields: List<Place.Field>,
    val includedTypes: List<String>,
    val maxResultCount: Int,
    val rankPreference: RankPreference,
    val regionCode: String?,
) {
    enum class RankPreference { DISTANCE, POPULARITY }

    /**
     * This builder offers only these setters, while the Places SDK builder also has others, such
     * as setExcludedTypes and setIncludedPrimaryTypes.
     */
    class Builder internal constructor(private val bounds: CircularBounds, private val fields: List<Place.Field>) {
        private var includedTypes: List<String> = emptyList()
        private var maxResultCount = 20
        private var rankPreference = RankPreference.POPULARITY
        private var regionCode: String? = null

        fun setIncludedTypes(types: List<String>) = apply { includedTypes = types }
        fun setMaxResultCount(count: Int) = apply { maxResultCount = count }
        fun setRankPreference(preference: RankPreference) = apply { rankPreference = preference }
        fun setRegionCode(code: String) = apply { regionCode = code }
        fun build() = SearchNearbyRequest(bounds, fields, includedTypes, maxResultCount, rankPreference, regionCode)
    }

    companion object {
        @JvmStatic
        fun builder(locationRestriction: CircularBounds, placeFields: List<Place.Field>) = Builder(locationRestriction, placeFields)
    }
}

class SearchNearbyResponse(val places: List<Place>)
