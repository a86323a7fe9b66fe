// Stand-in for the Google Places SDK's Place: the fields that GooglePlacesStoreRepository reads.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

data class Place(
    val id: String?,
    val displayName: String?,
    val location: LatLng?,
    val primaryType: String?,
    val placeTypes: List<String>?,
) {
    enum class Field { ID, DISPLAY_NAME, LOCATION, PRIMARY_TYPE, TYPES }
}
