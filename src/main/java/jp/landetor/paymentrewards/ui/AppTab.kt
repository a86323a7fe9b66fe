/*
 * Enumerates the three top-level tabs; the UI state's activeTab holds one.
 */
package jp.landetor.paymentrewards.ui

enum class AppTab {
    RECOMMENDATION, CONDITIONS, SETTINGS
}
