package jp.landetor.paymentrewards

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import jp.landetor.paymentrewards.domain.AppLink

internal fun openRelatedApp(context: Context, link: AppLink) {
    val packageManager = context.packageManager
    // Tried in order: the deep link pinned to the package if one is set, then the package's launch
    // intent, then the fallback URI. The first one that resolves wins.
    val candidates = buildList {
        link.deepLinkUri?.let { deepLink ->
            add(
                Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).apply {
                    link.packageName?.let(this::setPackage)
                },
            )
        }
        link.packageName
            ?.let(packageManager::getLaunchIntentForPackage)
            ?.let(this::add)
        add(Intent(Intent.ACTION_VIEW, Uri.parse(link.fallbackUri)))
    }
    val intent = candidates.firstOrNull { it.resolveActivity(packageManager) != null }

    runCatching {
        // No resolvable candidate throws here, so the failure toast is shown instead of a crash.
        checkNotNull(intent) { "No activity can handle ${link.appLabel}" }
        context.startActivity(intent)
    }.onFailure {
        Toast.makeText(context, "${link.appLabel}を開けませんでした", Toast.LENGTH_SHORT).show()
    }
}

internal fun openExternalUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }.onFailure {
        Toast.makeText(context, "更新ページを開けませんでした", Toast.LENGTH_SHORT).show()
    }
}
