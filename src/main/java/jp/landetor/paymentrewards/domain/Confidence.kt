/*
 * Four confidence levels, from HIGH down to UNKNOWN.
 */
package jp.landetor.paymentrewards.domain

enum class Confidence {
    HIGH,
    MEDIUM,
    LOW,
    UNKNOWN,
}
