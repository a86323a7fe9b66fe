/*
 * Checks the value types that rule matching depends on: a minute-of-day window that can cross
 * midnight, a date period whose ends are inclusive and optional, and the rate labels built from
 * doubles.
 */
package jp.landetor.paymentrewards.domain

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RateAndPeriodTest {
    @Test
    fun timeWindowWrapsPastMidnight() {
        // Bounds are minutes since midnight, so this window runs from 1320 to 120 and wraps. 1380,
        // 0 and 120 lie inside it, while 121 and 720 do not. When start equals end, only that one
        // minute counts.
        val night = TimeWindow(22 * 60, 2 * 60, "22:00～2:00")
        assertTrue(night.contains(23 * 60) && night.contains(0) && night.contains(2 * 60))
        assertFalse(night.contains(2 * 60 + 1) || night.contains(12 * 60))
        val minute = TimeWindow(600, 600, "10:00")
        assertTrue(minute.contains(600) && !minute.contains(601))
    }

    @Test
    fun validPeriodIncludesBothEndsAndOpenEnds() {
        val december = ValidPeriod(LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 31))
        assertTrue(december.isActiveAt(LocalDate.of(2026, 12, 1)) && december.isActiveAt(LocalDate.of(2026, 12, 31)))
        assertFalse(december.isActiveAt(LocalDate.of(2026, 11, 30)) || december.isActiveAt(LocalDate.of(2027, 1, 1)))
        // A missing start or end leaves that side open, so any earlier or later day is active.
        assertTrue(ValidPeriod(endsOn = LocalDate.of(2026, 12, 31)).isActiveAt(LocalDate.of(1999, 1, 1)))
        assertTrue(ValidPeriod(startsOn = LocalDate.of(2026, 12, 1)).isActiveAt(LocalDate.of(2999, 1, 1)))
    }

    @Test
    fun ratesPrintWithoutNeedlessDecimals() {
        // Whole values drop the ".0", 1.04 prints as "1%", and the approximate flag adds the 約
        // prefix.
        assertEquals(listOf("7%", "1.5%", "1%", "約0.5%"), listOf(formatRate(7.0), formatRate(1.5), formatRate(1.04), formatRate(0.5, approximate = true)))
        assertEquals("約7.5%", formatTotalRate(7.5, approximate = true))
    }
}
