/*
 * Keeps a call counter per Google API kind in private shared preferences and clears them all when
 * the calendar month changes. Both public methods hold one lock and roll the month over before
 * reading or bumping counters, so a snapshot never sees a half-reset month. The month comes from
 * the injected clock's zone.
 */
package jp.landetor.paymentrewards.data

import android.content.Context
import android.content.SharedPreferences
import java.time.Clock
import java.time.YearMonth

class ApiUsageStore(
    context: Context,
    private val clock: Clock = Clock.systemDefaultZone(),
) {
    private val preferences = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    private val lock = Any()

    fun snapshot(): ApiUsageSnapshot {
        synchronized(lock) {
            val month = currentMonth()
            ensureMonth(month)
            return ApiUsageSnapshot(
                month = month,
                items = GoogleApiUsageKind.entries.map { kind ->
                    ApiUsageItem(kind = kind, used = preferences.getInt(countKey(kind), 0))
                },
            )
        }
    }

    /**
     * Refuses without counting once used reaches safeLimit. For GEOLOCATION, the 9,000th
     * reservation succeeds and the next one returns false. The method also returns false if the
     * commit fails.
     */
    fun tryReserve(kind: GoogleApiUsageKind): Boolean {
        synchronized(lock) {
            val month = currentMonth()
            ensureMonth(month)
            val used = preferences.getInt(countKey(kind), 0)
            if (used >= kind.safeLimit) return false
            return preferences.edit().putInt(countKey(kind), used + 1).commit()
        }
    }

    private fun currentMonth(): YearMonth = YearMonth.now(clock)

    private fun ensureMonth(month: YearMonth) {
        // A missing month key also fails this comparison, so the first use writes the month and
        // starts every count at zero.
        if (preferences.getString(MONTH_KEY, null) == month.toString()) return
        val editor = preferences.edit().putString(MONTH_KEY, month.toString())
        GoogleApiUsageKind.entries.forEach { kind -> editor.remove(countKey(kind)) }
        editor.commit()
    }

    private fun countKey(kind: GoogleApiUsageKind): String = "count_${kind.id}"

    private companion object {
        const val FILE_NAME = "google_api_usage"
        const val MONTH_KEY = "usage_month"
    }
}
