/*
 * Lists how the current location was obtained, or why it could not be, with a Japanese display
 * label for each case.
 */
package jp.landetor.paymentrewards.ui

enum class LocationStatus(val label: String) {
    DEMO("サンプル位置"),
    SEARCHING("現在地を取得中"),
    GEOLOCATION("Google Geolocation判定"),
    DEVICE_LOCATION("端末測位"),
    PERMISSION_REQUIRED("位置情報が必要"),
    UNAVAILABLE("現在地を取得できません"),
    QUOTA_EXHAUSTED("無料枠保護で停止中"),
    MANUAL("手動選択")
}
