// Stand-in for the Google Places SDK's CircularBounds: a centre and a radius in metres.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class CircularBounds private constructor(val center: LatLng, val radius: Double) {
    companion object {
        @JvmStatic
        fun newInstance(center: LatLng, radius: Double): CircularBounds = CircularBounds(center, radius)
    }
}
