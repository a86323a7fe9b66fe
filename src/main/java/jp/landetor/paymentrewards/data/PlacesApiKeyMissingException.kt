/*
 * The failure returned when the Places API key is blank.
 */
package jp.landetor.paymentrewards.data

class PlacesApiKeyMissingException : IllegalStateException("GOOGLE_MAPS_API_KEY is not configured")
