// Stand-in for the Google Places SDK's PlacesClient: the two searches that
// GooglePlacesStoreRepository calls.
package com.google.android.libraries.places.api.net

import com.google.android.gms.tasks.Task

interface PlacesClient {
    fun searchNearby(request: SearchNearbyRequest): Task<SearchNearbyResponse>

    fun searchByText(request: SearchByTextRequest): Task<SearchByTextResponse>
}
