/*
 * Describes an available app update read from a JSON body. Every check runs inside runCatching, so
 * parse returns null for any malformed or rejected field instead of throwing.
 */
package jp.landetor.paymentrewards.data

import org.json.JSONObject

data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val sha256: String? = null,
    val releaseNotes: String? = null,
) {
    companion object {
        private val SHA256_PATTERN = Regex("[0-9a-fA-F]{64}")

        fun parse(body: String, baseUrl: String): AppUpdateInfo? = runCatching {
            val root = JSONObject(body)
            // A missing or non-numeric versionCode falls back to -1, which the positive check then
            // rejects.
            val versionCode = root.optInt("versionCode", -1)
            require(versionCode > 0) { "versionCode must be positive" }
            val versionName = root.requiredString("versionName")
            val apkUrl = root.requiredString("apkUrl")
            // apkUrl is resolved against baseUrl; a null result rejects the whole body, not just
            // this field.
            val resolvedApkUrl = RemoteUpdateUrls.resolve(baseUrl, apkUrl)
                ?: error("apkUrl must resolve to the configured HTTPS host")
            val sha256 = root.optionalString("sha256")
            // sha256 is optional, but when present it must be exactly 64 hex characters, in either
            // case.
            require(sha256 == null || SHA256_PATTERN.matches(sha256)) {
                "sha256 must be a 64-character hex string"
            }
            AppUpdateInfo(
                versionCode = versionCode,
                versionName = versionName,
                downloadUrl = resolvedApkUrl.toString(),
                sha256 = sha256,
                releaseNotes = root.optionalString("releaseNotes"),
            )
        }.getOrNull()
    }
}
