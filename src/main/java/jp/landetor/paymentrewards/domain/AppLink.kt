/*
 * Holds an app's label, optional package name, fallback URI and optional deep link URI.
 */
package jp.landetor.paymentrewards.domain

data class AppLink(
    val appLabel: String,
    val packageName: String?,
    val fallbackUri: String,
    val deepLinkUri: String? = null,
)
