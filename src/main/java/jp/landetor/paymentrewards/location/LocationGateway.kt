/*
 * Declares a suspending request for the current location, answered as a LocationRequestResult.
 */
package jp.landetor.paymentrewards.location

interface LocationGateway {
    suspend fun requestCurrentLocation(): LocationRequestResult
}
