/*
 * Signals that an API kind reached its safe limit, naming the API.
 */
package jp.landetor.paymentrewards.data

internal class GoogleApiUsageLimitReachedException(
    val kind: GoogleApiUsageKind,
) : IllegalStateException("${kind.displayName} app safety limit reached")
