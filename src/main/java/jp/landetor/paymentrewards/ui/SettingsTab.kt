/*
 * Draws the settings tab from state.preferences. It shows one switch per known payment method and
 * point program, the Rakuten Pay condition switch, chip rows for the nearby search radius and
 * store limit, and this month's Google API usage. Each switch reflects whether its id is in the
 * matching enabled set and hands the id and new value to a callback. Each chip reports its option,
 * and the chip equal to the stored value is shown as selected. Nothing is stored here, so a change
 * appears only after the caller updates state.
 */
package jp.landetor.paymentrewards.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import jp.landetor.paymentrewards.domain.NearbySearchSettings
import jp.landetor.paymentrewards.domain.PaymentMethods
import jp.landetor.paymentrewards.domain.PointPrograms

/**
 * Payment methods, point programs, the Rakuten Pay condition, the nearby search options and this
 * month's Google API usage.
 */
@Composable
internal fun SettingsTab(
    state: RewardNavigatorUiState,
    onSetPaymentEnabled: (String, Boolean) -> Unit,
    onSetPointEnabled: (String, Boolean) -> Unit,
    onSetRakutenPayConditionMet: (Boolean) -> Unit,
    onSetRadius: (Int) -> Any?,
    onSetStoreLimit: (Int) -> Any?,
) {
    val preferences = state.preferences
    Text("決済方法", style = MaterialTheme.typography.titleMedium)
    PaymentMethods.all.forEach { method ->
        SettingSwitch(method.displayName, method.id in preferences.enabledPaymentMethodIds) { onSetPaymentEnabled(method.id, it) }
    }
    Text("ポイントカード", style = MaterialTheme.typography.titleMedium)
    PointPrograms.all.forEach { program ->
        SettingSwitch(program.displayName, program.id in preferences.enabledPointProgramIds) { onSetPointEnabled(program.id, it) }
    }
    SettingSwitch("楽天Payの条件を達成（1.5%）", preferences.rakutenPayConditionMet, onSetRakutenPayConditionMet)

    Text("周辺検索の半径", style = MaterialTheme.typography.titleMedium)
    // The chip row scrolls sideways, so options wider than the screen stay reachable.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        NearbySearchSettings.radiusOptionsMeters.forEach { meters ->
            val label = NearbySearchSettings.radiusLabel(meters)
            // A stored radius that matches none of the options leaves every chip unselected.
            FilterChip(selected = meters == preferences.nearbySearchRadiusMeters, onClick = { onSetRadius(meters) }, label = { Text(label) })
        }
    }
    Text("表示する店舗数", style = MaterialTheme.typography.titleMedium)
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        NearbySearchSettings.storeLimitOptions.forEach { limit ->
            FilterChip(selected = limit == preferences.nearbyStoreLimit, onClick = { onSetStoreLimit(limit) }, label = { Text("${limit}件") })
        }
    }

    Text("Google APIの使用量（${state.apiUsage.month}）", style = MaterialTheme.typography.titleMedium)
    state.apiUsage.items.forEach { item ->
        val blocked = if (item.isBlocked) "　停止中" else ""
        // Each line reads name：used / safeLimit（残りremaining）; with 12 of 100 used that is 12 /
        // 100（残り88）, and 停止中 is appended once the kind is blocked.
        Text("${item.kind.displayName}：${item.used} / ${item.kind.safeLimit}（残り${item.remaining}）$blocked")
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier.semantics { contentDescription = label })
    }
}
