/*
 * Checks GoogleGeolocationLocationGateway against a local HttpServer that stands in for the
 * geolocation endpoint and records each request it receives. A quota already used up must stop the
 * request before it is sent. A good answer becomes a GOOGLE_GEOLOCATION result. When the server
 * fails, the device's own fix is used, and without such a fix the result is a Failure. Usage
 * counts live in the same SharedPreferences that ApiUsageStore reads.
 */
package jp.landetor.paymentrewards.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.YearMonth
import jp.landetor.paymentrewards.data.ApiUsageStore
import jp.landetor.paymentrewards.data.GoogleApiUsageKind
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class GoogleGeolocationLocationGatewayTest {
    private val application = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Port 0 lets the system pick a free port, which serve reads back when it builds the endpoint
     * URL.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var requestBody = ""

    private fun serve(status: Int, body: String): String {
        server.createContext("/geolocate") { exchange ->
            requestBody = exchange.requestBody.bufferedReader().readText() + exchange.requestURI.query
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/geolocate"
    }

    private fun gateway(endpoint: String) =
        GoogleGeolocationLocationGateway(application, ApiUsageStore(application), apiKey = "test-key", endpoint = endpoint)

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun refusedQuotaSendsNoRequest() {
        // Writes this month's geolocation count at its safe limit, under the preference names that
        // ApiUsageStore reads, so the next request exceeds the quota.
        application.getSharedPreferences("google_api_usage", Context.MODE_PRIVATE).edit()
            .putString("usage_month", YearMonth.now().toString())
            .putInt("count_geolocation", GoogleApiUsageKind.GEOLOCATION.safeLimit)
            .commit()
        val result = runBlocking { gateway(serve(200, "{}")).requestCurrentLocation() }
        assertEquals(LocationRequestResult.QuotaExceeded(GoogleApiUsageKind.GEOLOCATION), result)
        // An empty record proves that the handler never ran, so no request was sent.
        assertEquals("", requestBody)
    }

    @Test
    fun answerFromTheGeolocationServer() {
        val endpoint = serve(200, """{"location":{"lat":35.6812,"lng":139.7671},"accuracy":42.0}""")
        val result = runBlocking { gateway(endpoint).requestCurrentLocation() } as LocationRequestResult.Success
        assertEquals(LocationResolutionSource.GOOGLE_GEOLOCATION, result.source)
        assertEquals(35.6812, result.location.latitude, 1e-9)
        assertEquals(139.7671, result.location.longitude, 1e-9)
        assertEquals(42f, result.location.accuracy)
        // The request must ask the service to consider the IP address and must pass the key as the
        // last query parameter.
        assertTrue(requestBody.contains("\"considerIp\":true") && requestBody.endsWith("key=test-key"))
    }

    @Test
    fun failedRequestFallsBackToTheDeviceFix() {
        // Robolectric's shadows grant the permission and report a GPS fix stamped with the current
        // time. The fallback after the 500 reply then has a device location to return.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 35.0
                longitude = 135.0
                time = System.currentTimeMillis()
            },
        )
        val result = runBlocking { gateway(serve(500, "error")).requestCurrentLocation() } as LocationRequestResult.Success
        assertEquals(LocationResolutionSource.DEVICE_LOCATION, result.source)
        assertEquals(35.0, result.location.latitude, 1e-9)
    }

    @Test
    fun failedRequestWithoutDeviceFixIsAFailure() {
        // With no permission and no simulated fix, the fallback has nothing to return.
        val result = runBlocking { gateway(serve(500, "error")).requestCurrentLocation() }
        assertTrue(result is LocationRequestResult.Failure)
    }
}
