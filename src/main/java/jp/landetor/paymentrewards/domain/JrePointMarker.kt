/*
 * Marker states: none, green, yellow, or both.
 */
package jp.landetor.paymentrewards.domain

enum class JrePointMarker {
    NONE,
    GREEN,
    YELLOW,
    BOTH,
}
