/*
 * Draws the rule catalogue tab and the app update banner purely from the values passed in,
 * forwarding clicks to callbacks. The header shows the catalogue version, where it came from, its
 * review date and any release notes. The update button is disabled while a remote check runs, and
 * that check's outcome appears as remoteUpdateNotice. Sections come from
 * RewardConditionCatalog.current for the active catalogue, and each entry becomes a card whose
 * optional lines are left out when null.
 */
package jp.landetor.paymentrewards.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jp.landetor.paymentrewards.data.AppUpdateInfo
import jp.landetor.paymentrewards.domain.RewardConditionCatalog
import jp.landetor.paymentrewards.domain.RuleCatalogSource

/**
 * The active rule catalogue as sections of entries, with the remote update check.
 */
@Composable
internal fun ConditionsTab(state: RewardNavigatorUiState, onCheckForUpdates: () -> Any?) {
    val catalog = state.ruleCatalog
    Text("還元ルール 版 ${catalog.catalogVersion}（${catalog.source.label}）", style = MaterialTheme.typography.titleMedium)
    Text("最終確認日：${catalog.lastReviewedOn}", style = MaterialTheme.typography.bodySmall)
    catalog.releaseNotes?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    // While isRemoteUpdateChecking is true the button is disabled, so a second check cannot be
    // started from here while one is running.
    Button(onClick = { onCheckForUpdates() }, enabled = !state.isRemoteUpdateChecking) { Text("更新を確認") }
    state.remoteUpdateNotice?.let { Text(it) }
    RewardConditionCatalog.current(catalog = catalog).forEach { section ->
        Text(section.title, style = MaterialTheme.typography.titleMedium)
        Text(section.description, style = MaterialTheme.typography.bodySmall)
        section.entries.forEach { entry ->
            Card {
                Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(entry.title, style = MaterialTheme.typography.titleSmall)
                    // Approximate entries get a 約 suffix, so a rateLabel of 0.5% is shown as
                    // 0.5%（約）.
                    Text(if (entry.approximate) "${entry.rateLabel}（約）" else entry.rateLabel)
                    Text(entry.scopeLabel, style = MaterialTheme.typography.bodySmall)
                    entry.detailLabel?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    entry.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    entry.periodLabel?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}

/**
 * The when covers every RuleCatalogSource, so adding a source stops compiling until it is given a
 * label here.
 */
private val RuleCatalogSource.label: String
    get() = when (this) {
        RuleCatalogSource.EMBEDDED -> "同梱"
        RuleCatalogSource.CACHED -> "保存済みの更新"
        RuleCatalogSource.REMOTE -> "サーバーから更新"
    }

/**
 * The download button passes downloadUrl to onOpenUrl unchanged; how the URL is opened is up to
 * the caller.
 */
@Composable
internal fun AppUpdateBanner(update: AppUpdateInfo, onOpenUrl: (String) -> Unit) {
    Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("新しいバージョン ${update.versionName} があります", style = MaterialTheme.typography.titleSmall)
            update.releaseNotes?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            Button(onClick = { onOpenUrl(update.downloadUrl) }) { Text("ダウンロード") }
        }
    }
}
