/*
 * Builds the main screen as a stateless composable. Every value shown comes from
 * RewardNavigatorUiState and every action goes out through a callback, so the screen changes only
 * when the caller supplies new state. One vertically scrolling column holds the location status
 * and buttons, the notice, an optional update banner, the tab row and the active tab. The
 * recommendation tab stacks the selected store with its best reward combination, the nearby
 * candidate picker and the store name search. The other two tabs are handed to ConditionsTab and
 * SettingsTab.
 */
package jp.landetor.paymentrewards.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jp.landetor.paymentrewards.domain.AppLink
import jp.landetor.paymentrewards.domain.Confidence
import jp.landetor.paymentrewards.domain.Recommendation
import jp.landetor.paymentrewards.domain.Store
import jp.landetor.paymentrewards.domain.StoreCandidate
import jp.landetor.paymentrewards.domain.formatTotalRate

/**
 * The whole screen: location status and buttons, the notice, the tab row and the active tab.
 * Callbacks are typed with an Any? result so that the bound function references fit.
 */
@Composable
fun RewardNavigatorScreen(
    state: RewardNavigatorUiState,
    onRefreshLocation: () -> Any?,
    onShowDemoLocation: () -> Any?,
    onSelectTab: (AppTab) -> Any?,
    onSetStorePickerVisible: (Boolean) -> Any?,
    onSelectCandidate: (StoreCandidate) -> Any?,
    onSearchQueryChange: (String) -> Any?,
    onSelectStore: (Store) -> Any?,
    onSearchOnline: () -> Any?,
    onAddManualStore: () -> Unit,
    onCheckForUpdates: () -> Any?,
    onSetPaymentEnabled: (String, Boolean) -> Unit,
    onSetPointEnabled: (String, Boolean) -> Unit,
    onSetRakutenPayConditionMet: (Boolean) -> Unit,
    onSetRadius: (Int) -> Any?,
    onSetStoreLimit: (Int) -> Any?,
    onOpenApp: (AppLink) -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    Surface(Modifier.fillMaxSize()) {
        // Everything sits in one scrolling column, so controls further down may be off screen
        // until scrolled to.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(state.locationStatus.label, style = MaterialTheme.typography.titleMedium)
                // While loading, this label is shown and the current location button below is
                // disabled, so a second request cannot be started from it.
                if (state.isLocationLoading) Text("取得中…")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { onRefreshLocation() }, enabled = !state.isLocationLoading) { Text("現在地") }
                // Unlike the location button, the demo location button stays enabled even while a
                // location request is loading.
                OutlinedButton(onClick = { onShowDemoLocation() }) { Text("サンプル位置") }
            }
            state.notice?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            state.availableAppUpdate?.let { update -> AppUpdateBanner(update, onOpenUrl) }
            // The selected index is the enum ordinal and the tabs are drawn in AppTab.entries
            // order, so the two always line up.
            TabRow(selectedTabIndex = state.activeTab.ordinal) {
                AppTab.entries.forEach { tab ->
                    Tab(selected = tab == state.activeTab, onClick = { onSelectTab(tab) }, text = { Text(tab.title) })
                }
            }
            // The when covers every AppTab, so a new tab must be given content here.
            when (state.activeTab) {
                AppTab.RECOMMENDATION -> {
                    RecommendationTab(state, onOpenApp)
                    // The picker and the search are drawn below the recommendation on the same
                    // tab, not on tabs of their own.
                    StorePicker(state, onSetStorePickerVisible, onSelectCandidate)
                    StoreSearch(state, onSearchQueryChange, onSelectStore, onSearchOnline, onAddManualStore)
                }
                AppTab.CONDITIONS -> ConditionsTab(state, onCheckForUpdates)
                AppTab.SETTINGS -> SettingsTab(
                    state,
                    onSetPaymentEnabled,
                    onSetPointEnabled,
                    onSetRakutenPayConditionMet,
                    onSetRadius,
                    onSetStoreLimit,
                )
            }
        }
    }
}

/**
 * The when covers every tab, so a new AppTab needs a title here.
 */
private val AppTab.title: String
    get() = when (this) {
        AppTab.RECOMMENDATION -> "おすすめ"
        AppTab.CONDITIONS -> "還元条件"
        AppTab.SETTINGS -> "設定"
    }

@Composable
private fun RecommendationTab(state: RewardNavigatorUiState, onOpenApp: (AppLink) -> Unit) {
    // The selected store row appears only when a store is selected; the recommendation text below
    // is shown either way.
    state.selectedStore?.let { StoreRow(it) }
    val recommendation = state.recommendation
    // A null recommendation means no usable combination for this store, and the message points the
    // user to the payment and point card settings.
    if (recommendation == null) {
        Text("この店舗で使える還元の組み合わせが見つかりません。設定で決済方法やポイントカードを確認してください。")
    } else {
        RecommendationCard(recommendation, onOpenApp)
    }
    if (state.alternatives.isNotEmpty()) {
        Text("ほかの組み合わせ", style = MaterialTheme.typography.titleSmall)
        // Each alternative takes one line: the formatted total rate, a full-width space, then the
        // summary.
        state.alternatives.forEach { Text("${formatTotalRate(it.totalRate, it.approximate)}　${it.summary}") }
    }
}

@Composable
private fun StoreRow(candidate: StoreCandidate, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        StoreBrandMark(candidate.store.chainId)
        Column {
            Text(candidate.store.name, style = MaterialTheme.typography.titleMedium)
            Text(
                listOfNotNull(candidate.distanceMeters?.let { "${it}m" }, "確度：${candidate.confidence.label}").joinToString("　"),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

private val Confidence.label: String
    get() = when (this) {
        Confidence.HIGH -> "高"
        Confidence.MEDIUM -> "中"
        Confidence.LOW -> "低"
        Confidence.UNKNOWN -> "不明"
    }

/**
 * Lists the point program short names in offer order, followed by the payment method's short name.
 * With offers A and B and payment P, the summary reads A + B + P.
 */
private val Recommendation.summary: String
    get() = (pointSelection.offers.map { it.program.shortName } + payment.method.shortName).joinToString(" + ")

@Composable
private fun RecommendationCard(recommendation: Recommendation, onOpenApp: (AppLink) -> Unit) {
    Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // formatTotalRate receives the approximate flag, which decides whether the total is
            // marked as approximate.
            Text("合計 ${formatTotalRate(recommendation.totalRate, recommendation.approximate)}", style = MaterialTheme.typography.headlineSmall)
            recommendation.pointSelection.offers.forEach { offer ->
                Text("${offer.program.displayName}　${offer.timing.label}　${offer.rateLabel}", style = MaterialTheme.typography.titleSmall)
                offer.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                OutlinedButton(onClick = { onOpenApp(offer.program.link) }) { Text("${offer.program.link.appLabel}を開く") }
            }
            val selection = recommendation.pointSelection
            // These two flags explain why no point offer may be listed above: the store has no
            // registered condition, or the user switched the matching card off.
            if (selection.conditionUnknown) Text("この店舗のポイントカード条件は登録されていません。")
            if (selection.disabledByUser) Text("対象のポイントカードが設定で無効になっています。")
            HorizontalDivider()
            val payment = recommendation.payment
            Text("${payment.method.displayName}　${payment.method.modeLabel}　${payment.rateLabel}", style = MaterialTheme.typography.titleSmall)
            payment.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // The payment app gets a filled button, while each point app above gets an outlined
            // one.
            Button(onClick = { onOpenApp(payment.method.link) }) { Text("${payment.method.link.appLabel}を開く") }
            recommendation.campaignLabels.forEach { Text("キャンペーン：$it") }
        }
    }
}

@Composable
private fun StorePicker(
    state: RewardNavigatorUiState,
    onSetStorePickerVisible: (Boolean) -> Any?,
    onSelectCandidate: (StoreCandidate) -> Any?,
) {
    // Each click asks for the opposite of the current visibility; the list only opens or closes
    // once the caller updates showStorePicker.
    OutlinedButton(onClick = { onSetStorePickerVisible(!state.showStorePicker) }) {
        // The closed label shows the candidate count, so an empty list reads 近くの候補（0件）.
        Text(if (state.showStorePicker) "候補を閉じる" else "近くの候補（${state.nearbyStores.size}件）")
    }
    if (state.showStorePicker) {
        state.nearbyStores.forEach { candidate ->
            StoreRow(candidate, Modifier.clickable { onSelectCandidate(candidate) })
        }
    }
}

@Composable
private fun StoreSearch(
    state: RewardNavigatorUiState,
    onSearchQueryChange: (String) -> Any?,
    onSelectStore: (Store) -> Any?,
    onSearchOnline: () -> Any?,
    onAddManualStore: () -> Unit,
) {
    // The field always shows state.searchQuery, so typed text appears only after the caller stores
    // it through onSearchQueryChange.
    OutlinedTextField(
        value = state.searchQuery,
        onValueChange = { onSearchQueryChange(it) },
        label = { Text("店舗名で検索") },
        singleLine = true,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { onSearchOnline() }, enabled = !state.isStoreSearchLoading) { Text("Googleで検索") }
        // onAddManualStore takes no argument, so the name it uses has to come from the caller's
        // own state.
        OutlinedButton(onClick = onAddManualStore) { Text("この名前で選ぶ") }
    }
    if (state.isStoreSearchLoading) Text("検索中…")
    // This label is shown only when the results came from Google Places.
    if (state.searchResultsFromGoogle) Text("Google Placesの検索結果", style = MaterialTheme.typography.labelMedium)
    state.searchResults.forEach { store ->
        Text(store.name, Modifier.clickable { onSelectStore(store) }.padding(vertical = 6.dp))
    }
}
