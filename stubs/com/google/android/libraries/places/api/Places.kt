// Stand-in for the Google Places SDK, which no registry here serves: only the members that
// GooglePlacesStoreRepository calls. Its client answers from a local places file.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.LocalPlacesClient
import com.google.android.libraries.places.api.net.PlacesClient
import java.io.File
import java.util.Locale

object Places {
    /** The system property that names the places file; stubs/places.json by default. */
    const val PLACES_FILE_PROPERTY = "places.file"

    @Volatile
    private var initialized = false

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun initializeWithNewPlacesApiEnabled(context: Context, apiKey: String, locale: Locale) {
        require(apiKey.isNotBlank()) { "API key must not be blank" }
        initialized = true
    }

    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        check(initialized) { "Places must be initialized first" }
        return LocalPlacesClient(File(System.getProperty(PLACES_FILE_PROPERTY, "stubs/places.json")))
    }
}
