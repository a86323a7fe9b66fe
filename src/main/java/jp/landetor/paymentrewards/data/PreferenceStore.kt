/*
 * Persists the user's payment, point and nearby-search choices in a private SharedPreferences file
 * and rebuilds them as UserPreferences on each load. Setters write single keys in the background.
 * Load reads every key back with defaults, so nothing has to be saved first.
 */
package jp.landetor.paymentrewards.data

import android.content.Context
import jp.landetor.paymentrewards.domain.NearbySearchSettings
import jp.landetor.paymentrewards.domain.PaymentMethods
import jp.landetor.paymentrewards.domain.PointPrograms
import jp.landetor.paymentrewards.domain.UserPreferences

class PreferenceStore(context: Context) {
    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun load(): UserPreferences {
        // Payment methods and point programs default to enabled, so only ids stored as false are
        // left out. Stored ids that are not in the known lists are never read.
        val paymentIds = PaymentMethods.all
            .filter { preferences.getBoolean(paymentKey(it.id), true) }
            .map { it.id }
            .toSet()
        val pointIds = PointPrograms.all
            .filter { preferences.getBoolean(pointKey(it.id), true) }
            .map { it.id }
            .toSet()
        val rakutenConditionMet = preferences.getBoolean(RAKUTEN_PAY_CONDITION_KEY, false)
        // A stored radius that is not one of the offered options falls back to the default, so
        // load never returns an unlisted value. The store limit below is handled the same way.
        val radiusMeters = preferences.getInt(
            NEARBY_RADIUS_KEY,
            NearbySearchSettings.DEFAULT_RADIUS_METERS,
        ).takeIf { it in NearbySearchSettings.radiusOptionsMeters }
            ?: NearbySearchSettings.DEFAULT_RADIUS_METERS
        val storeLimit = preferences.getInt(
            NEARBY_STORE_LIMIT_KEY,
            NearbySearchSettings.DEFAULT_STORE_LIMIT,
        ).takeIf { it in NearbySearchSettings.storeLimitOptions }
            ?: NearbySearchSettings.DEFAULT_STORE_LIMIT

        return UserPreferences(
            enabledPaymentMethodIds = paymentIds,
            enabledPointProgramIds = pointIds,
            rakutenPayConditionMet = rakutenConditionMet,
            nearbySearchRadiusMeters = radiusMeters,
            nearbyStoreLimit = storeLimit,
        )
    }

    fun setPaymentEnabled(id: String, enabled: Boolean) {
        // apply writes to disk in the background, but a load right after still sees the new value
        // held in memory.
        preferences.edit().putBoolean(paymentKey(id), enabled).apply()
    }

    fun setPointEnabled(id: String, enabled: Boolean) {
        preferences.edit().putBoolean(pointKey(id), enabled).apply()
    }

    fun setRakutenPayConditionMet(enabled: Boolean) {
        preferences.edit().putBoolean(RAKUTEN_PAY_CONDITION_KEY, enabled).apply()
    }

    fun setNearbySearchRadiusMeters(meters: Int) {
        // A value outside the offered options is dropped without a write or an error, leaving the
        // previous choice in place.
        if (meters in NearbySearchSettings.radiusOptionsMeters) {
            preferences.edit().putInt(NEARBY_RADIUS_KEY, meters).apply()
        }
    }

    fun setNearbyStoreLimit(limit: Int) {
        if (limit in NearbySearchSettings.storeLimitOptions) {
            preferences.edit().putInt(NEARBY_STORE_LIMIT_KEY, limit).apply()
        }
    }

    /**
     * Each key is built from the item id, so every payment method and point program has its own
     * flag.
     */
    private fun paymentKey(id: String): String = "payment_enabled_$id"

    private fun pointKey(id: String): String = "point_enabled_$id"

    private companion object {
        const val FILE_NAME = "payment_rewards_preferences"
        const val RAKUTEN_PAY_CONDITION_KEY = "rakuten_pay_condition_met"
        const val NEARBY_RADIUS_KEY = "nearby_search_radius_meters"
        const val NEARBY_STORE_LIMIT_KEY = "nearby_store_limit"
    }
}
