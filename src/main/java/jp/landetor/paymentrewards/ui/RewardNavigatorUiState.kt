/*
 * Holds one immutable snapshot of what the reward navigator screen shows. It covers the chosen and
 * nearby stores, store search input and results, and location status with its loading flag. It
 * also carries user preferences, the best recommendation with its alternatives, the open tab, API
 * usage and app update info.
 */
package jp.landetor.paymentrewards.ui

import jp.landetor.paymentrewards.data.ApiUsageSnapshot
import jp.landetor.paymentrewards.data.AppUpdateInfo
import jp.landetor.paymentrewards.domain.Recommendation
import jp.landetor.paymentrewards.domain.RewardRuleCatalog
import jp.landetor.paymentrewards.domain.RewardRuleSet
import jp.landetor.paymentrewards.domain.Store
import jp.landetor.paymentrewards.domain.StoreCandidate
import jp.landetor.paymentrewards.domain.UserPreferences

/**
 * ruleCatalog defaults to RewardRuleCatalog.default, and the three update fields default to no
 * update, not checking and no notice, so callers may omit them.
 */
data class RewardNavigatorUiState(
    val selectedStore: StoreCandidate?,
    val nearbyStores: List<StoreCandidate>,
    val searchQuery: String,
    val searchResults: List<Store>,
    val searchResultsFromGoogle: Boolean,
    val isStoreSearchLoading: Boolean,
    val showStorePicker: Boolean,
    val locationStatus: LocationStatus,
    val isLocationLoading: Boolean,
    val notice: String?,
    val preferences: UserPreferences,
    val recommendation: Recommendation?,
    val alternatives: List<Recommendation>,
    val activeTab: AppTab,
    val apiUsage: ApiUsageSnapshot,
    val ruleCatalog: RewardRuleSet = RewardRuleCatalog.default,
    val availableAppUpdate: AppUpdateInfo? = null,
    val isRemoteUpdateChecking: Boolean = false,
    val remoteUpdateNotice: String? = null
)
