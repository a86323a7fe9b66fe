/*
 * Labels how a store candidate was obtained; StoreCandidate uses MANUAL by default.
 */
package jp.landetor.paymentrewards.domain

enum class StoreSource {
    GPS,
    GOOGLE_PLACES,
    MANUAL,
    DEMO
}
