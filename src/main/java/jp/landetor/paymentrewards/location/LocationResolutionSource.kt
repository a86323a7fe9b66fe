/*
 * Tells whether a resolved location came from Google geolocation or from the device.
 */
package jp.landetor.paymentrewards.location

enum class LocationResolutionSource {
    GOOGLE_GEOLOCATION,
    DEVICE_LOCATION,
}
