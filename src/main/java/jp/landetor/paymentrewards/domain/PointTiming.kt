/*
 * Presentation timing of a point card, each value carrying its display label.
 */
package jp.landetor.paymentrewards.domain

enum class PointTiming(val label: String) {
    BEFORE_PAYMENT("会計前に提示"),
    BEFORE_TAP("タッチ前に提示"),
    MEMBER_CARD("入店時・会計前に提示"),
    NONE("決済時に自動加算"),
}
