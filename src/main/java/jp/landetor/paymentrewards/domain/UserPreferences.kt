/*
 * Holds the enabled payment method and point program ids, a condition flag, and the nearby-search
 * radius and store limit, which default to shared settings.
 */
package jp.landetor.paymentrewards.domain

data class UserPreferences(
    val enabledPaymentMethodIds: Set<String>,
    val enabledPointProgramIds: Set<String>,
    val rakutenPayConditionMet: Boolean,
    val nearbySearchRadiusMeters: Int = NearbySearchSettings.DEFAULT_RADIUS_METERS,
    val nearbyStoreLimit: Int = NearbySearchSettings.DEFAULT_STORE_LIMIT,
)
