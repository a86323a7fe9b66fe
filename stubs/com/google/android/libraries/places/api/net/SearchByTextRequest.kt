// Stand-in for the Google Places SDK's text search request, with the builder calls used.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.CircularBounds
import com.google.android.libraries.places.api.model.Place

class SearchByTextRequest private constructor(
    val textQuery: String,
    val placeFields: List<Place.Field>,
    val maxResultCount: Int,
    val rankPreference: RankPreference,
    val regionCode: String?,
    val locationBias: CircularBounds?,
) {
    enum class RankPreference { DISTANCE, RELEVANCE }

    /**
     * This builder offers only these setters, while the Places SDK builder also has others, such
     * as setIncludedType, setMinRating and setOpenNow.
     */
    class Builder internal constructor(private val query: String, private val fields: List<Place.Field>) {
        private var maxResultCount = 20
        private var rankPreference = RankPreference.RELEVANCE
        private var regionCode: String? = null
        private var locationBias: CircularBounds? = null

        fun setMaxResultCount(count: Int) = apply { maxResultCount = count }
        fun setRankPreference(preference: RankPreference) = apply { rankPreference = preference }
        fun setRegionCode(code: String) = apply { regionCode = code }
        fun setLocationBias(bias: CircularBounds) = apply { locationBias = bias }
        fun build() = SearchByTextRequest(query, fields, maxResultCount, rankPreference, regionCode, locationBias)
    }

    companion object {
        @JvmStatic
        fun builder(textQuery: String, placeFields: List<Place.Field>) = Builder(textQuery, placeFields)
    }
}

class SearchByTextResponse(val places: List<Place>)
