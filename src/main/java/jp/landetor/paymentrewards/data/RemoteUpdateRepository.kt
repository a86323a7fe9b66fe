/*
 * Fetches version and rule documents over HTTPS and keeps the newest accepted rule catalog in
 * private shared preferences. Both suspend functions run on the IO dispatcher and go through
 * fetchJson. fetchJson resolves the path against baseUrl, reads a size-capped body and turns any
 * failure into null. syncRuleCatalog writes the re-encoded catalog under the key that
 * loadCachedRuleCatalog reads, so a later launch starts from the synced rules.
 */
package jp.landetor.paymentrewards.data

import android.content.Context

import androidx.core.content.edit

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection

import jp.landetor.paymentrewards.BuildConfig
import jp.landetor.paymentrewards.domain.RewardRuleCatalog
import jp.landetor.paymentrewards.domain.RewardRuleSet
import jp.landetor.paymentrewards.domain.RuleCatalogJsonCodec
import jp.landetor.paymentrewards.domain.RuleCatalogSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

class RemoteUpdateRepository(
    context: Context,
    private val baseUrl: String = BuildConfig.UPDATE_BASE_URL
) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun loadCachedRuleCatalog(): RewardRuleSet? {
        val body = preferences.getString(KEY_RULES_BODY, null) ?: return null
        // A stored catalog yields null when it fails to parse or its version is below the bundled
        // default, so newer built-in rules from an app update outrank an older cache.
        return RuleCatalogJsonCodec.parse(body, RewardRuleCatalog.default)
            .getOrNull()
            ?.takeIf { catalog -> catalog.catalogVersion >= RewardRuleCatalog.default.catalogVersion }
            ?.copy(source = RuleCatalogSource.CACHED)
    }

    suspend fun checkForAppUpdate(): AppUpdateInfo? = withContext(Dispatchers.IO) {
        val body = fetchJson("version.json", MAX_VERSION_JSON_BYTES) ?: return@withContext null
        val info = AppUpdateInfo.parse(body, baseUrl)
        // Only versions newer than the installed build (BuildConfig.VERSION_CODE) count as updates.
        info?.takeIf { update -> update.versionCode > BuildConfig.VERSION_CODE }
    }

    suspend fun syncRuleCatalog(
        current: RewardRuleSet
    ): RuleCatalogSyncResult? = withContext(Dispatchers.IO) {
        val body = fetchJson("rules.json", MAX_RULES_JSON_BYTES) ?: return@withContext null
        // Only a strictly newer version is kept; an equal or lower version, or a parse failure,
        // returns null and leaves the cache untouched.
        val remote = RuleCatalogJsonCodec.parse(body, current).getOrNull()
            ?.takeIf { catalog -> catalog.catalogVersion > current.catalogVersion }
            ?: return@withContext null
        preferences.edit {
            putString(KEY_RULES_BODY, RuleCatalogJsonCodec.encode(remote))
        }
        RuleCatalogSyncResult(remote)
    }

    private fun fetchJson(path: String, maxBytes: Int): String? {
        val url = RemoteUpdateUrls.resolve(baseUrl, path) ?: return null
        val connection = url.openConnection() as? HttpURLConnection ?: return null
        return try {
            connection.apply {
                requestMethod = "GET"
                // A redirect is not followed, and its 3xx code fails the check below, so requests
                // stay on the host that RemoteUpdateUrls validated.
                instanceFollowRedirects = false
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Cache-Control", "no-cache")
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            connection.inputStream.readLimited(maxBytes)
        } catch (e: Exception) {
            null
        } finally {
            connection.disconnect()
        }
    }

    private fun InputStream.readLimited(maxBytes: Int): String = use { input ->
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val count = input.read(buffer)
            if (count < 0) break
            // The check runs before writing: with maxBytes 32768 and 30000 bytes held, a read of
            // 8192 would reach 38192 and throw.
            require(output.size() + count <= maxBytes) { "Remote document is too large" }
            output.write(buffer, 0, count)
        }
        output.toString(Charsets.UTF_8.name())
    }

    private companion object {
        const val PREFERENCES_NAME = "remote_update_cache"
        const val KEY_RULES_BODY = "materialized_rules_json"
        const val CONNECT_TIMEOUT_MS = 5_000
        const val READ_TIMEOUT_MS = 8_000
        const val MAX_VERSION_JSON_BYTES = 32 * 1024
        const val MAX_RULES_JSON_BYTES = 512 * 1024
    }
}

/**
 * optString returns an empty string for a missing key, so absent, blank and whitespace-only values
 * all throw.
 */
internal fun JSONObject.requiredString(name: String): String =
    optString(name).trim().also { require(it.isNotBlank()) { "$name is required" } }

/**
 * Absent, JSON null and blank values all map to null.
 */
internal fun JSONObject.optionalString(name: String): String? =
    if (!has(name) || isNull(name)) null
    else optString(name).trim().takeIf { it.isNotBlank() }
