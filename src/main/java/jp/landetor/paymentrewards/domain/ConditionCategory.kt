/*
 * Two categories a condition can belong to: payment or point.
 */
package jp.landetor.paymentrewards.domain

enum class ConditionCategory {
    PAYMENT,
    POINT,
}
