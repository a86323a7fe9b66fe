/*
 * Describes a labelled span of minutes within a day, both ends inclusive, that may wrap past
 * midnight; the constructor rejects minutes outside 0..1439.
 */
package jp.landetor.paymentrewards.domain

data class TimeWindow(
    val startMinuteInclusive: Int,
    val endMinuteInclusive: Int,
    val label: String,
) {
    init {
        require(startMinuteInclusive in 0..1439)
        require(endMinuteInclusive in 0..1439)
    }

    /**
     * Example: a window of 1320..120 contains 1400 and 60 but not 600.
     */
    fun contains(minuteOfDay: Int): Boolean {
        return if (startMinuteInclusive <= endMinuteInclusive) {
            minuteOfDay in startMinuteInclusive..endMinuteInclusive
        } else {
            // Window wraps past midnight
            minuteOfDay >= startMinuteInclusive || minuteOfDay <= endMinuteInclusive
        }
    }
}
