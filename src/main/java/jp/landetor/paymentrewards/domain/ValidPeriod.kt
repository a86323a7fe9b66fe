/*
 * Tests whether a date falls within an optional range whose ends are both inclusive; a null end
 * leaves that side unbounded.
 */
package jp.landetor.paymentrewards.domain

import java.time.LocalDate

data class ValidPeriod(
    val startsOn: LocalDate? = null,
    val endsOn: LocalDate? = null,
) {
    fun isActiveAt(date: LocalDate): Boolean {
        val afterStart = startsOn == null || !date.isBefore(startsOn)
        val beforeEnd = endsOn == null || !date.isAfter(endsOn)
        return afterStart && beforeEnd
    }
}
