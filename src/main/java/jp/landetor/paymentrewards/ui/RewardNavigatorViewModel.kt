/*
 * Backs the reward recommendation screen by holding one immutable UI state in a StateFlow and
 * replacing it through copy-based updates. Three flows feed that state: location refresh, then a
 * nearby Places search, then reward optimization; manual or online store search, then candidate
 * selection; and a background check for app updates and a remote rule catalog. Each store
 * selection or preference change runs the current RewardOptimizer on the selected candidate and
 * writes the best choice and alternatives into the state. Two job handles keep only the latest
 * location search and store search alive. The ApiUsageStore snapshot is copied into the state
 * after most remote calls.
 */
package jp.landetor.paymentrewards.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import jp.landetor.paymentrewards.data.ApiUsageStore
import jp.landetor.paymentrewards.data.GoogleApiUsageKind
import jp.landetor.paymentrewards.data.GoogleApiUsageLimitReachedException
import jp.landetor.paymentrewards.data.GooglePlacesStoreRepository
import jp.landetor.paymentrewards.data.NearbyStoreRepository
import jp.landetor.paymentrewards.data.PlacesApiKeyMissingException
import jp.landetor.paymentrewards.data.PreferenceStore
import jp.landetor.paymentrewards.data.RemoteUpdateRepository
import jp.landetor.paymentrewards.data.RuleCatalogSyncResult
import jp.landetor.paymentrewards.data.StoreSearchCoordinate
import jp.landetor.paymentrewards.domain.Confidence
import jp.landetor.paymentrewards.domain.NearbySearchSettings
import jp.landetor.paymentrewards.domain.RewardOptimizer
import jp.landetor.paymentrewards.domain.RewardRuleCatalog
import jp.landetor.paymentrewards.domain.RewardRuleSet
import jp.landetor.paymentrewards.domain.RuleCatalogSource
import jp.landetor.paymentrewards.domain.Store
import jp.landetor.paymentrewards.domain.StoreCandidate
import jp.landetor.paymentrewards.domain.StoreCatalog
import jp.landetor.paymentrewards.domain.StoreLocator
import jp.landetor.paymentrewards.domain.StoreSource
import jp.landetor.paymentrewards.domain.UserPreferences
import jp.landetor.paymentrewards.location.GoogleGeolocationLocationGateway
import jp.landetor.paymentrewards.location.LocationGateway
import jp.landetor.paymentrewards.location.LocationRequestResult
import jp.landetor.paymentrewards.location.LocationResolutionSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class RewardNavigatorViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One usage store is handed to both the location gateway and the Places repository, so its
     * snapshot reflects calls made by either.
     */
    private val apiUsageStore = ApiUsageStore(application)
    private val locationGateway: LocationGateway = GoogleGeolocationLocationGateway(
        context = application,
        apiUsageStore = apiUsageStore,
    )
    private val preferenceStore = PreferenceStore(application)
    private val remoteUpdateRepository = RemoteUpdateRepository(application)
    /**
     * Falls back to the bundled default catalog when no cached remote catalog can be loaded.
     */
    private var activeRuleCatalog = remoteUpdateRepository.loadCachedRuleCatalog() ?: RewardRuleCatalog.default
    /**
     * A var because applyRuleCatalogUpdate replaces it whenever a new catalog is applied; the
     * optimizer must always match activeRuleCatalog.
     */
    private var optimizer = RewardOptimizer(activeRuleCatalog)
    private val storeLocator: StoreLocator = StoreCatalog
    private val nearbyStoreRepository: NearbyStoreRepository = GooglePlacesStoreRepository(
        context = application,
        usageStore = apiUsageStore,
    )
    /**
     * The first demo candidate is what the screen shows before any location or manual pick.
     */
    private val demoCandidates = StoreCatalog.demoCandidates()
    /**
     * Kept so refreshLocation, selectCandidate and showDemoLocation can cancel a location search
     * that is still running.
     */
    private var locationSearchJob: Job? = null
    private var storeSearchJob: Job? = null
    /**
     * Set only after a successful location fix. It biases online text search and lets selectStore
     * compute a distance for Google results.
     */
    private var lastLocation: StoreSearchCoordinate? = null

    /**
     * Declared after the stores, optimizer and demo candidates because initialState reads all of
     * them during construction; moving it above them would run initialState before they exist.
     */
    private val _uiState = MutableStateFlow(initialState(activeRuleCatalog))

    val uiState: StateFlow<RewardNavigatorUiState> = _uiState

    init {
        // Runs after all property initializers, pushing the chosen catalog's chains into the
        // shared StoreCatalog before any search uses it.
        StoreCatalog.updateChains(activeRuleCatalog.chains)
        checkForRemoteUpdates()
    }

    fun checkForRemoteUpdates() {
        // Re-entry guard: a second call while a check is in flight does nothing, so the two remote
        // calls are never doubled.
        if (_uiState.value.isRemoteUpdateChecking) {
            return
        }
        _uiState.update { it.copy(isRemoteUpdateChecking = true, remoteUpdateNotice = null) }
        viewModelScope.launch {
            // Both remote calls run concurrently; safeRemoteCall turns any failure into null, so
            // one failing call does not stop the other.
            val appUpdate = async { safeRemoteCall { remoteUpdateRepository.checkForAppUpdate() } }
            val ruleSync = async { safeRemoteCall { remoteUpdateRepository.syncRuleCatalog(activeRuleCatalog) } }
            val availableUpdate = appUpdate.await()
            // The rule catalog is applied only when sync returned a result; a null result leaves
            // the current catalog and recommendation as they are.
            ruleSync.await()?.let { applyRuleCatalogUpdate(it) }
            // The checking flag is cleared only after both awaits, so it covers the whole check
            // even if the app update call finishes first.
            _uiState.update {
                it.copy(
                    availableAppUpdate = availableUpdate,
                    isRemoteUpdateChecking = false,
                )
            }
        }
    }

    fun setActiveTab(tab: AppTab) {
        _uiState.update { it.copy(activeTab = tab) }
    }

    fun setStorePickerVisible(visible: Boolean) {
        _uiState.update { it.copy(showStorePicker = visible) }
    }

    fun setSearchQuery(query: String) {
        // Cancelling here means an online search started for an older query cannot overwrite the
        // local results typed afterward.
        storeSearchJob?.cancel()
        _uiState.update {
            it.copy(
                searchQuery = query,
                searchResults = if (query.isBlank()) emptyList() else storeLocator.search(query),
                isStoreSearchLoading = false,
                searchResultsFromGoogle = false,
            )
        }
    }

    fun selectStore(store: Store) {
        // A single snapshot decides whether the store came from Google results or from local
        // search.
        val state = _uiState.value
        // For Google results with a known location and store coordinates, a one-store candidate
        // list within a 50 km radius gives a distance-based candidate. If that list is empty or
        // either position is missing, the store becomes an UNKNOWN-confidence Places candidate.
        val candidate = if (state.searchResultsFromGoogle) {
            lastLocation
                ?.takeIf { store.latitude != null && store.longitude != null }
                ?.let { coordinate ->
                    StoreCatalog.candidatesFrom(
                        stores = listOf(store),
                        latitude = coordinate.latitude,
                        longitude = coordinate.longitude,
                        radiusMeters = MAX_TEXT_SEARCH_DISTANCE_METERS,
                        source = StoreSource.GOOGLE_PLACES,
                    ).firstOrNull()
                }
                ?: StoreCandidate(
                    store = store,
                    confidence = Confidence.UNKNOWN,
                    source = StoreSource.GOOGLE_PLACES,
                )
        } else {
            // Stores picked from local search carry no position data and are marked as manual.
            StoreCandidate(store, confidence = Confidence.UNKNOWN, source = StoreSource.MANUAL)
        }
        // Every pick from a search list is recorded as a manual location status, whatever the
        // candidate's source.
        selectCandidate(candidate = candidate, status = LocationStatus.MANUAL)
    }

    fun searchStoresOnline() {
        val query = _uiState.value.searchQuery.trim()
        // Does nothing for a blank query or while a search is already loading, so only one online
        // search runs at a time.
        if (query.isBlank() || _uiState.value.isStoreSearchLoading) {
            return
        }

        storeSearchJob?.cancel()
        _uiState.update {
            it.copy(
                isStoreSearchLoading = true,
                notice = null,
            )
        }

        // The repository call runs on the IO dispatcher; the result is applied back in the
        // ViewModel scope.
        storeSearchJob = viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                nearbyStoreRepository.search(query, lastLocation)
            }
            // The result is dropped if the job was cancelled or the query changed during the
            // request. For example, a search for one name is ignored once the user has typed a
            // different one or has picked a store, which clears the query.
            if (!isActive || _uiState.value.searchQuery.trim() != query) {
                return@launch
            }
            result
                .onSuccess { stores ->
                    _uiState.update {
                        it.copy(
                            searchResults = stores,
                            isStoreSearchLoading = false,
                            searchResultsFromGoogle = true,
                            apiUsage = apiUsageStore.snapshot(),
                            notice = if (stores.isEmpty()) {
                                "Google Placesで一致する店舗が見つかりませんでした。表記を変えて検索してください。"
                            } else {
                                "Google Placesの検索結果です。店舗を選択してください。"
                            },
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the previous results stay on screen; only the loading flag,
                        // notice and usage snapshot change.
                        it.copy(
                            isStoreSearchLoading = false,
                            notice = storeSearchErrorMessage(error),
                            apiUsage = apiUsageStore.snapshot(),
                        )
                    }
                }
        }
    }

    /**
     * Turns the typed text into a store when neither local nor online search found it.
     */
    fun addManualStore() {
        val query = _uiState.value.searchQuery.trim()
        if (query.isBlank()) {
            return
        }
        selectCandidate(
            candidate = StoreCatalog.manualCandidate(query),
            status = LocationStatus.MANUAL,
        )
    }

    /**
     * Public entry for picking from the nearby list; the location status comes from the
     * candidate's own source.
     */
    fun selectCandidate(candidate: StoreCandidate) {
        selectCandidate(candidate = candidate, status = candidate.statusForCandidate())
    }

    fun showDemoLocation() {
        // Cancels any pending location search so its result cannot replace the demo view.
        locationSearchJob?.cancel()
        val candidate = demoCandidates.first()
        // Uses the current preferences, so the demo recommendation reflects the user's enabled
        // payment methods and points.
        val result = optimizer.optimize(candidate, _uiState.value.preferences)
        _uiState.update {
            it.copy(
                selectedStore = candidate,
                nearbyStores = demoCandidates,
                searchResultsFromGoogle = false,
                isStoreSearchLoading = false,
                showStorePicker = false,
                locationStatus = LocationStatus.DEMO,
                isLocationLoading = false,
                notice = "サンプル位置を表示中です。実際の店舗判定には位置情報を許可してください。",
                recommendation = result.best,
                alternatives = result.alternatives,
                apiUsage = apiUsageStore.snapshot(),
                searchResults = emptyList(),
                searchQuery = "",
            )
        }
    }

    fun refreshLocation() {
        // Ignored while a location search is running, which keeps only one location job at a time.
        if (_uiState.value.isLocationLoading) {
            return
        }

        locationSearchJob?.cancel()
        _uiState.update {
            it.copy(
                locationStatus = LocationStatus.SEARCHING,
                isLocationLoading = true,
                notice = null,
            )
        }
        // Preferences are captured before the job starts, so the radius and store limit of this
        // search stay fixed even if the user changes them during the request.
        val searchPreferences = _uiState.value.preferences
        locationSearchJob = viewModelScope.launch {
            val locationResult = withContext(Dispatchers.IO) {
                locationGateway.requestCurrentLocation()
            }

            // Only a Success result reaches the code after this block; the failure and quota
            // branches write their own status and end the job.
            val location = when (locationResult) {
                is LocationRequestResult.Success -> locationResult.location
                is LocationRequestResult.Failure -> {
                    _uiState.update {
                        it.copy(
                            locationStatus = LocationStatus.UNAVAILABLE,
                            isLocationLoading = false,
                            notice = locationResult.message,
                            apiUsage = apiUsageStore.snapshot(),
                        )
                    }
                    return@launch
                }
                is LocationRequestResult.QuotaExceeded -> {
                    _uiState.update {
                        it.copy(
                            locationStatus = LocationStatus.QUOTA_EXHAUSTED,
                            isLocationLoading = false,
                            notice = apiQuotaMessage(locationResult.kind),
                            apiUsage = apiUsageStore.snapshot(),
                        )
                    }
                    return@launch
                }
            }

            val resolvedCoordinate = StoreSearchCoordinate(
                latitude = location.latitude,
                longitude = location.longitude,
            )
            // Stored before the nearby search so later text searches can use this fix even if the
            // nearby search fails.
            lastLocation = resolvedCoordinate

            // A non-positive accuracy is treated as unknown and passed on as null rather than as
            // zero metres.
            val accuracyMeters = location.accuracy.takeIf { value -> value > 0f }
            // Smart-cast to Success is valid here because every other branch returned.
            val locationSource = locationResult.source
            val nearbyResult = withContext(Dispatchers.IO) {
                nearbyStoreRepository.findNearby(
                    latitude = resolvedCoordinate.latitude,
                    longitude = resolvedCoordinate.longitude,
                    radiusMeters = searchPreferences.nearbySearchRadiusMeters,
                    maxResultCount = searchPreferences.nearbyStoreLimit,
                )
            }
            // A newer refresh, a picked store or a cleared scope may have cancelled this job during the request.
            // In that case state is left untouched.
            if (!isActive) {
                return@launch
            }
            // Raw Places results are turned into scored candidates with the same radius and the
            // accuracy found above.
            nearbyResult
                .onSuccess { nearbyStores ->
                    val matches = StoreCatalog.candidatesFrom(
                        stores = nearbyStores,
                        latitude = resolvedCoordinate.latitude,
                        longitude = resolvedCoordinate.longitude,
                        radiusMeters = searchPreferences.nearbySearchRadiusMeters,
                        locationAccuracyMeters = accuracyMeters,
                        source = StoreSource.GOOGLE_PLACES,
                    )

                    // No candidate within the radius clears the selection and recommendation
                    // instead of keeping a store from an earlier search.
                    if (matches.isEmpty()) {
                        _uiState.update {
                            val message = buildList {
                                locationSourceNotice(locationSource)?.let(::add)
                                add("Google Placesで周辺${NearbySearchSettings.radiusLabel(searchPreferences.nearbySearchRadiusMeters)}に店舗が見つかりませんでした。店舗名検索も利用できます。")
                            }.joinToString(separator = " ")
                            it.copy(
                                selectedStore = null,
                                nearbyStores = emptyList(),
                                searchResultsFromGoogle = false,
                                isStoreSearchLoading = false,
                                showStorePicker = false,
                                locationStatus = locationStatusFor(locationSource),
                                isLocationLoading = false,
                                notice = message,
                                recommendation = null,
                                alternatives = emptyList(),
                                apiUsage = apiUsageStore.snapshot(),
                                searchResults = emptyList(),
                                searchQuery = "",
                            )
                        }
                        return@launch
                    }

                    // The first candidate in the returned order becomes the selected store; the
                    // full list stays available in nearbyStores.
                    val bestStore = matches.first()
                    // Optimization uses the current preferences, not the captured ones, so a
                    // change made during the search is already reflected.
                    val result = optimizer.optimize(bestStore, _uiState.value.preferences)
                    _uiState.update {
                        // The proximity notice takes priority. For example, three matches give the
                        // proximity notice, a single match with lower than HIGH confidence gives
                        // the accuracy notice, and a single HIGH match gives no candidate notice.
                        val candidateNotice = when {
                            matches.size > 1 -> "Google Placesの候補です。店舗が近接しているため、確認してください。"
                            bestStore.confidence != Confidence.HIGH -> "位置情報の誤差があるため、店舗名と距離を確認してください。"
                            else -> null
                        }
                        // When both parts are null the joined text is blank and ifBlank turns the
                        // notice into null.
                        val message = listOfNotNull(locationSourceNotice(locationSource), candidateNotice)
                            .joinToString(separator = " ")
                            .ifBlank { null }
                        it.copy(
                            selectedStore = bestStore,
                            nearbyStores = matches,
                            searchResultsFromGoogle = false,
                            isStoreSearchLoading = false,
                            // Let the user confirm when several stores are close or the match is uncertain.
                            showStorePicker = matches.size > 1 || bestStore.confidence != Confidence.HIGH,
                            locationStatus = locationStatusFor(locationSource),
                            isLocationLoading = false,
                            notice = message,
                            recommendation = result.best,
                            alternatives = result.alternatives,
                            apiUsage = apiUsageStore.snapshot(),
                            searchResults = emptyList(),
                            searchQuery = "",
                        )
                    }
                }
                .onFailure { error ->
                    val quotaKind = (error as? GoogleApiUsageLimitReachedException)?.kind
                    _uiState.update {
                        it.copy(
                            selectedStore = null,
                            nearbyStores = emptyList(),
                            searchResultsFromGoogle = false,
                            isStoreSearchLoading = false,
                            showStorePicker = false,
                            locationStatus = quotaKind?.let { LocationStatus.QUOTA_EXHAUSTED } ?: locationStatusFor(locationSource),
                            isLocationLoading = false,
                            notice = storeSearchErrorMessage(error),
                            recommendation = null,
                            alternatives = emptyList(),
                            apiUsage = apiUsageStore.snapshot(),
                        )
                    }
                }
        }
    }

    /**
     * A denial leaves the current store and recommendation as they are and only changes the status
     * and notice.
     */
    fun onLocationPermissionResult(granted: Boolean) {
        if (granted) {
            refreshLocation()
        } else {
            _uiState.update {
                it.copy(
                    locationStatus = LocationStatus.PERMISSION_REQUIRED,
                    notice = "位置情報が許可されていないため、サンプル位置を表示しています。",
                    apiUsage = apiUsageStore.snapshot(),
                )
            }
        }
    }

    /**
     * The choice is saved before the state update, and updatePreferences then re-runs the
     * optimizer for the selected store.
     */
    fun setPaymentEnabled(id: String, enabled: Boolean) {
        preferenceStore.setPaymentEnabled(id, enabled)
        updatePreferences { preferences ->
            preferences.copy(enabledPaymentMethodIds = preferences.enabledPaymentMethodIds.toggle(id, enabled))
        }
    }

    fun setPointEnabled(id: String, enabled: Boolean) {
        preferenceStore.setPointEnabled(id, enabled)
        updatePreferences { preferences ->
            preferences.copy(enabledPointProgramIds = preferences.enabledPointProgramIds.toggle(id, enabled))
        }
    }

    fun setRakutenPayConditionMet(enabled: Boolean) {
        preferenceStore.setRakutenPayConditionMet(enabled)
        updatePreferences { preferences ->
            preferences.copy(rakutenPayConditionMet = enabled)
        }
    }

    /**
     * Values outside the offered radius options are ignored and nothing is saved.
     */
    fun setNearbySearchRadiusMeters(meters: Int) {
        if (meters !in NearbySearchSettings.radiusOptionsMeters) {
            return
        }

        preferenceStore.setNearbySearchRadiusMeters(meters)
        updatePreferences { preferences ->
            preferences.copy(nearbySearchRadiusMeters = meters)
        }
    }

    /**
     * Same rule as the radius: only listed store limits are accepted and saved.
     */
    fun setNearbyStoreLimit(limit: Int) {
        if (limit !in NearbySearchSettings.storeLimitOptions) {
            return
        }

        preferenceStore.setNearbyStoreLimit(limit)
        updatePreferences { preferences ->
            preferences.copy(nearbyStoreLimit = limit)
        }
    }

    /**
     * The synced catalog is tagged as remote, then the shared StoreCatalog chains and the
     * optimizer are rebuilt from it, in that order, before the selected store is re-optimized.
     */
    private fun applyRuleCatalogUpdate(update: RuleCatalogSyncResult) {
        activeRuleCatalog = update.catalog.copy(source = RuleCatalogSource.REMOTE)
        StoreCatalog.updateChains(activeRuleCatalog.chains)
        optimizer = RewardOptimizer(activeRuleCatalog)

        val state = _uiState.value
        // With no selected store the result is null, and the earlier recommendation and
        // alternatives are kept below.
        val result = state.selectedStore?.let { optimizer.optimize(it, state.preferences) }
        // The notice always names the catalog version; release notes are added only when they are
        // non-blank.
        val detail = buildString {
            append("還元条件を更新しました（版 ${activeRuleCatalog.catalogVersion}）。")
            activeRuleCatalog.releaseNotes
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    append(" ")
                    append(it)
                }
        }
        _uiState.update {
            it.copy(
                ruleCatalog = activeRuleCatalog,
                recommendation = result?.best ?: it.recommendation,
                alternatives = result?.alternatives ?: it.alternatives,
                remoteUpdateNotice = detail,
            )
        }
    }

    /**
     * Shared path for every explicit store choice. It cancels the location job so a later location
     * result cannot replace the user's pick.
     */
    private fun selectCandidate(
        candidate: StoreCandidate,
        status: LocationStatus,
    ) {
        locationSearchJob?.cancel()
        val result = optimizer.optimize(candidate, _uiState.value.preferences)
        _uiState.update {
            it.copy(
                selectedStore = candidate,
                searchResults = emptyList(),
                searchQuery = "",
                searchResultsFromGoogle = false,
                isStoreSearchLoading = false,
                showStorePicker = false,
                locationStatus = status,
                isLocationLoading = false,
                notice = null,
                recommendation = result.best,
                alternatives = result.alternatives,
                apiUsage = apiUsageStore.snapshot(),
            )
        }
    }

    /**
     * Computes the new preferences from the current state, then re-optimizes the selected store
     * with them.
     */
    private fun updatePreferences(transform: (UserPreferences) -> UserPreferences) {
        val nextPreferences = transform(_uiState.value.preferences)
        // With no selected store the recommendation becomes null and the alternatives become
        // empty, instead of keeping values built from the old preferences.
        val result = _uiState.value.selectedStore?.let { optimizer.optimize(it, nextPreferences) }
        _uiState.update {
            it.copy(
                preferences = nextPreferences,
                recommendation = result?.best,
                alternatives = result?.alternatives.orEmpty(),
            )
        }
    }

    /**
     * Builds the first state from saved preferences and the first demo candidate, so the screen
     * opens with a recommendation before any location request.
     */
    private fun initialState(ruleCatalog: RewardRuleSet): RewardNavigatorUiState {
        val preferences = preferenceStore.load()
        val candidate = demoCandidates.first()
        val result = optimizer.optimize(candidate, preferences)
        return RewardNavigatorUiState(
            selectedStore = candidate,
            nearbyStores = demoCandidates,
            searchQuery = "",
            searchResults = emptyList(),
            searchResultsFromGoogle = false,
            isStoreSearchLoading = false,
            showStorePicker = false,
            locationStatus = LocationStatus.DEMO,
            isLocationLoading = false,
            notice = "サンプル位置を表示中です。現在地ボタンからGoogle Geolocation判定を開始できます。",
            preferences = preferences,
            recommendation = result.best,
            alternatives = result.alternatives,
            activeTab = AppTab.RECOMMENDATION,
            apiUsage = apiUsageStore.snapshot(),
            ruleCatalog = ruleCatalog,
        )
    }

    /**
     * Runs a remote call and returns null when it fails. Cancellation still propagates.
     */
    private suspend fun <T> safeRemoteCall(block: suspend () -> T): T? {
        return try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * Both GPS and Places candidates map to the geolocation status; only manual and demo sources
     * have their own statuses.
     */
    private fun StoreCandidate.statusForCandidate(): LocationStatus = when (source) {
        StoreSource.GPS -> LocationStatus.GEOLOCATION
        StoreSource.GOOGLE_PLACES -> LocationStatus.GEOLOCATION
        StoreSource.MANUAL -> LocationStatus.MANUAL
        StoreSource.DEMO -> LocationStatus.DEMO
    }

    /**
     * Maps how the position was obtained to the status shown on the screen.
     */
    private fun locationStatusFor(source: LocationResolutionSource): LocationStatus = when (source) {
        LocationResolutionSource.GOOGLE_GEOLOCATION -> LocationStatus.GEOLOCATION
        LocationResolutionSource.DEVICE_LOCATION -> LocationStatus.DEVICE_LOCATION
    }

    private fun locationSourceNotice(source: LocationResolutionSource): String? = when (source) {
        LocationResolutionSource.GOOGLE_GEOLOCATION -> null
        LocationResolutionSource.DEVICE_LOCATION -> null
    }

    /**
     * The specific exception types are checked before the generic message, so quota and
     * missing-key errors get their own text.
     */
    private fun storeSearchErrorMessage(error: Throwable): String {
        return when (error) {
            is GoogleApiUsageLimitReachedException -> apiQuotaMessage(error.kind)
            is PlacesApiKeyMissingException -> "Google Maps APIキーが未設定です。local.propertiesにGOOGLE_MAPS_API_KEYを設定して再インストールしてください。"
            else -> "Google Placesで周辺店舗を検索できませんでした。通信・APIキー・Google CloudのPlaces API設定を確認してください。高還元率は推測して表示しません。"
        }
    }

    /**
     * The message names the exhausted API through the kind's display name.
     */
    private fun apiQuotaMessage(kind: GoogleApiUsageKind): String =
        "今月の${kind.displayName}は無料枠保護の安全上限に達したため、追加リクエストを停止しています。Google Cloudの使用量とクォータを確認してください。"

    /**
     * Adding an id that is already present or removing one that is absent leaves the set
     * unchanged, so repeated toggles are harmless.
     */
    private fun Set<String>.toggle(id: String, enabled: Boolean): Set<String> =
        if (enabled) this + id else this - id

    private companion object {
        /**
         * 50,000 m, the radius within which a picked Google text-search result is matched against
         * the last known location.
         */
        const val MAX_TEXT_SEARCH_DISTANCE_METERS = 50_000
    }
}
