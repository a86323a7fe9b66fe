/*
 * Resolves a path against the update base URL into an HTTPS URL on the same host, or returns null
 * if any check fails.
 */
package jp.landetor.paymentrewards.data

import java.net.URI
import java.net.URL

internal object RemoteUpdateUrls {
    fun resolve(baseUrl: String, path: String): URL? = runCatching {
        val normalizedBase = baseUrl.trim().trimEnd('/')
        require(normalizedBase.isNotBlank())
        val base = URI("$normalizedBase/")
        require(base.scheme.equals("https", ignoreCase = true))
        require(!base.host.isNullOrBlank())
        require(base.query == null && base.fragment == null)
        val resolved = base.resolve(path.trim())
        require(resolved.scheme.equals("https", ignoreCase = true))
        require(resolved.host.equals(base.host, ignoreCase = true))
        URL(resolved.toString())
    }.getOrNull()
}
