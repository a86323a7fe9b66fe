/*
 * Matches point rules to stores by marker, turns a rate spec into a number using the user's
 * preferences, and formats rates as percentage strings. display falls back to formatRate when no
 * explicit text is set, and formatTotalRate reuses formatRate.
 */
package jp.landetor.paymentrewards.domain

import java.time.LocalDateTime
import java.util.Locale

/**
 * A null requirement matches every store, and a store marked BOTH satisfies a GREEN or YELLOW
 * requirement, but a NONE requirement never matches.
 */
fun PointRule.matchesStore(store: Store): Boolean =
    when (requiredJrePointMarker) {
        null -> true
        JrePointMarker.GREEN ->
            store.jrePointMarker == JrePointMarker.GREEN ||
                store.jrePointMarker == JrePointMarker.BOTH
        JrePointMarker.YELLOW ->
            store.jrePointMarker == JrePointMarker.YELLOW ||
                store.jrePointMarker == JrePointMarker.BOTH
        JrePointMarker.BOTH -> store.jrePointMarker == JrePointMarker.BOTH
        JrePointMarker.NONE -> false
    }

fun RateSpec.resolve(preferences: UserPreferences): Double =
    when (this) {
        is RateSpec.Fixed -> rate
        RateSpec.RakutenPay -> if (preferences.rakutenPayConditionMet) 1.5 else 1.0
    }

fun RateSpec.display(preferences: UserPreferences): String =
    when (this) {
        is RateSpec.Fixed -> display ?: formatRate(rate, approximate)
        RateSpec.RakutenPay -> formatRate(resolve(preferences))
    }

fun RateSpec.isApproximate(): Boolean =
    when (this) {
        is RateSpec.Fixed -> approximate
        RateSpec.RakutenPay -> false
    }

// Whole rates print without decimals; others use one decimal with trailing zeros trimmed.
fun formatRate(rate: Double, approximate: Boolean = false): String {
    val formatted = if (rate % 1.0 == 0.0) {
        rate.toInt().toString()
    } else {
        // Example: 2.04 formats to "2.0", and trimming leaves "2".
        String.format(Locale.US, "%.1f", rate).trimEnd('0').trimEnd('.')
    }
    return (if (approximate) "約" else "") + "$formatted%"
}

fun formatTotalRate(rate: Double, approximate: Boolean): String {
    val formatted = formatRate(rate)
    return if (approximate) "約$formatted" else formatted
}

/**
 * Minutes since midnight, so 13:45 gives 825.
 */
fun LocalDateTime.minuteOfDay(): Int = hour * 60 + minute
