/*
 * Drives GooglePlacesStoreRepository with inputs that must be settled before any network call. The
 * usage counter in ApiUsageStore is read afterwards to show that no request was counted. The usage
 * limit case writes the counters straight into the google_api_usage preferences, and the
 * repository then reads them as its quota state.
 */
package jp.landetor.paymentrewards.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.YearMonth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The mistakes that GooglePlacesStoreRepository turns into results without spending a request.
 */
@RunWith(AndroidJUnit4::class)
class GooglePlacesStoreRepositoryTest {
    private val application = ApplicationProvider.getApplicationContext<Application>()
    private val usage = ApiUsageStore(application)

    /**
     * Reads the count from a fresh snapshot, so it reflects whatever the repository stored during
     * the call.
     */
    private fun used(kind: GoogleApiUsageKind) = usage.snapshot().item(kind).used

    @Test
    fun blankQuerySendsNoRequest() {
        val result = runBlocking(Dispatchers.IO) { GooglePlacesStoreRepository(application).search("   ") }
        // A query of only spaces succeeds with an empty list, and the text search counter stays at
        // 0.
        assertEquals(emptyList<Any>(), result.getOrThrow())
        assertEquals(0, used(GoogleApiUsageKind.TEXT_SEARCH))
    }

    @Test
    fun usageLimitReachedStopsTheSearch() {
        // The month is set to the current one so the stored count counts as this month's, and the
        // count equals safeLimit, so no reservation is left.
        application.getSharedPreferences("google_api_usage", Context.MODE_PRIVATE).edit()
            .putString("usage_month", YearMonth.now().toString())
            .putInt("count_text_search", GoogleApiUsageKind.TEXT_SEARCH.safeLimit)
            .commit()
        val result = runBlocking(Dispatchers.IO) { GooglePlacesStoreRepository(application).search("ローソン") }
        // The failure carries the kind whose limit was reached, here TEXT_SEARCH.
        assertEquals(GoogleApiUsageKind.TEXT_SEARCH, (result.exceptionOrNull() as GoogleApiUsageLimitReachedException).kind)
    }

    @Test
    fun blankApiKeyFailsWithoutCounting() {
        val result = runBlocking(Dispatchers.IO) {
            // Without a key, findNearby fails with PlacesApiKeyMissingException and the nearby
            // search counter is left at 0.
            GooglePlacesStoreRepository(application, apiKey = "").findNearby(35.681236, 139.767125)
        }
        assertTrue(result.exceptionOrNull() is PlacesApiKeyMissingException)
        assertEquals(0, used(GoogleApiUsageKind.NEARBY_SEARCH))
    }
}
