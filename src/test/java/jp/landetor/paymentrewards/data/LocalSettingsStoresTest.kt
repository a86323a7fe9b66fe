/*
 * Checks the two preference-backed stores against what is stored on disk. ApiUsageStore is driven
 * by fixed clocks in the Tokyo zone across a month change. PreferenceStore is given stored values
 * that are not among the offered options.
 */
package jp.landetor.paymentrewards.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LocalSettingsStoresTest {
    private val application = ApplicationProvider.getApplicationContext<Application>()

    /**
     * A fixed clock in Asia/Tokyo makes the store's month depend only on the given instant.
     */
    private fun clockAt(instant: String) = Clock.fixed(Instant.parse(instant), ZoneId.of("Asia/Tokyo"))

    @Test
    fun usageStopsAtTheSafeLimitAndClearsWhenTheMonthChanges() {
        val kind = GoogleApiUsageKind.NEARBY_SEARCH
        val december = ApiUsageStore(application, clockAt("2026-12-16T03:00:00Z"))
        december.snapshot()
        // With the count at safeLimit - 1 exactly one reservation fits: the first call brings the
        // count to safeLimit and the second is refused.
        application.getSharedPreferences("google_api_usage", Context.MODE_PRIVATE).edit()
            .putInt("count_nearby_search", kind.safeLimit - 1).commit()
        assertTrue(december.tryReserve(kind))
        assertFalse(december.tryReserve(kind))
        val full = december.snapshot().item(kind)
        // At the limit the item is reported as blocked with nothing remaining.
        assertTrue(full.isBlocked && full.remaining == 0)

        // 2026-12-31T16:00Z is already January in Tokyo, the clock's zone.
        val january = ApiUsageStore(application, clockAt("2026-12-31T16:00:00Z"))
        // The stored count is not used in the new month, so January starts at 0 and a reservation
        // succeeds again.
        assertEquals(0, january.snapshot().item(kind).used)
        assertTrue(january.tryReserve(kind))
    }

    @Test
    fun storedValuesOutsideTheOptionsFallBack() {
        // Neither 123 m nor 7 stores is among the offered options.
        application.getSharedPreferences("payment_rewards_preferences", Context.MODE_PRIVATE).edit()
            .putInt("nearby_search_radius_meters", 123)
            .putInt("nearby_store_limit", 7)
            .commit()
        val store = PreferenceStore(application)
        // Writing 999 m, also not an option, must not be kept either; both values load back as 350
        // m and 20 stores.
        store.setNearbySearchRadiusMeters(999)
        val loaded = store.load()
        assertEquals(350 to 20, loaded.nearbySearchRadiusMeters to loaded.nearbyStoreLimit)
    }
}
