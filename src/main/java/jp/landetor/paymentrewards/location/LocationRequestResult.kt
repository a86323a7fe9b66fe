/*
 * Models the three outcomes of a location request: a location with its source, an exhausted Google
 * API quota of some kind, or a failure message.
 */
package jp.landetor.paymentrewards.location

import android.location.Location
import jp.landetor.paymentrewards.data.GoogleApiUsageKind

sealed interface LocationRequestResult {
    /**
     * A success without a stated source counts as Google geolocation.
     */
    data class Success(
        val location: Location,
        val source: LocationResolutionSource = LocationResolutionSource.GOOGLE_GEOLOCATION,
    ) : LocationRequestResult
    data class QuotaExceeded(val kind: GoogleApiUsageKind) : LocationRequestResult
    data class Failure(val message: String) : LocationRequestResult
}
