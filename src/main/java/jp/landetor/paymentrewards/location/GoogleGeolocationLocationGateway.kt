/*
 * Finds the device position on the IO dispatcher. It first takes one GEOLOCATION reservation from
 * ApiUsageStore. It then POSTs a JSON body with considerIp and any visible Wi-Fi access points to
 * the geolocate endpoint, and builds an Android Location from the returned location and accuracy.
 * Any exception thrown on that path, such as a non-200 status, a timeout or a missing JSON field,
 * becomes null, and the newest last known fix from the enabled device providers is tried instead.
 * A device fix is returned tagged DEVICE_LOCATION, while a geolocated one uses the default source
 * of Success.
 */
package jp.landetor.paymentrewards.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.wifi.WifiManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import jp.landetor.paymentrewards.BuildConfig
import jp.landetor.paymentrewards.data.ApiUsageStore
import jp.landetor.paymentrewards.data.GoogleApiUsageKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Asks the Google Geolocation API where the device is, from its IP address and the Wi-Fi access
 * points it sees. A failed request falls back to the device's last known fix.
 */
class GoogleGeolocationLocationGateway(
    context: Context,
    private val apiUsageStore: ApiUsageStore,
    private val apiKey: String = BuildConfig.GOOGLE_MAPS_API_KEY,
    private val endpoint: String = GEOLOCATE_URL,
) : LocationGateway {
    private val applicationContext = context.applicationContext

    override suspend fun requestCurrentLocation(): LocationRequestResult = withContext(Dispatchers.IO) {
        // The reservation is taken before the request and is not given back if it fails.
        if (!apiUsageStore.tryReserve(GoogleApiUsageKind.GEOLOCATION)) {
            // When this month's geolocation quota is used up, neither the network nor the device
            // fix is tried.
            return@withContext LocationRequestResult.QuotaExceeded(GoogleApiUsageKind.GEOLOCATION)
        }
        // runCatching turns every failure inside geolocate into null, which is what sends control
        // to the device fallback.
        val geolocated = runCatching { geolocate() }.getOrNull()
        // The location providers are read only when geolocation failed, so a successful request
        // never touches LocationManager.
        val deviceFix = if (geolocated == null) lastKnownDeviceLocation() else null
        when {
            geolocated != null -> LocationRequestResult.Success(geolocated)
            deviceFix != null -> LocationRequestResult.Success(deviceFix, LocationResolutionSource.DEVICE_LOCATION)
            else -> LocationRequestResult.Failure("現在地を取得できませんでした。位置情報の設定を確認するか、店舗名で検索してください。")
        }
    }

    private fun geolocate(): Location {
        val body = JSONObject()
            .put("considerIp", true)
            .put("wifiAccessPoints", wifiAccessPoints())
            .toString()
        // The key travels in the query string; endpoint defaults to GEOLOCATE_URL but can be
        // replaced through the constructor.
        val connection = URL("$endpoint?key=$apiKey").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // Any status other than 200 is thrown as IOException, which requestCurrentLocation
            // turns into the device fallback.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Geolocation API answered ${connection.responseCode}")
            }
            // getJSONObject and getDouble throw when location, lat, lng or accuracy is absent,
            // which also ends in the fallback.
            val root = JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
            val point = root.getJSONObject("location")
            return Location(PROVIDER).apply {
                latitude = point.getDouble("lat")
                longitude = point.getDouble("lng")
                accuracy = root.getDouble("accuracy").toFloat()
                // No time is read from the response, so the fix is stamped with the local clock
                // when it is parsed.
                time = System.currentTimeMillis()
            }
        } finally {
            // The connection is disconnected both after a parsed answer and after any thrown
            // exception.
            connection.disconnect()
        }
    }

    /**
     * Scan results need the location permission and Wi-Fi; without them the request relies on
     * the IP address alone.
     */
    @Suppress("DEPRECATION")
    private fun wifiAccessPoints(): JSONArray = JSONArray().apply {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // A missing WifiManager or an exception from scanResults gives an empty array, so the
        // request still goes out with considerIp alone.
        runCatching { wifiManager?.scanResults.orEmpty() }.getOrDefault(emptyList()).forEach { scan ->
            put(JSONObject().put("macAddress", scan.BSSID).put("signalStrength", scan.level))
        }
    }

    /**
     * The newest fix among the enabled providers, or null without a permission or any fix.
     */
    private fun lastKnownDeviceLocation(): Location? = runCatching {
        val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Providers with no fix drop out and the fix with the largest time wins, so a gps fix with
        // time 2000 beats a network fix with time 1000.
        locationManager.getProviders(true)
            .mapNotNull { provider -> locationManager.getLastKnownLocation(provider) }
            .maxByOrNull { it.time }
    }.getOrNull()

    private companion object {
        const val GEOLOCATE_URL = "https://www.googleapis.com/geolocation/v1/geolocate"
        const val PROVIDER = "google_geolocation"
        // Used for both the connect and the read timeout, so each phase may wait up to 10 s before
        // the request fails.
        const val TIMEOUT_MS = 10_000
    }
}
