/*
 * Hosts the Compose reward navigator screen. It feeds the screen the view model's UI state and
 * connects each screen callback to the view model, to this activity, or to the two launch helpers
 * below. Location refreshes go through refreshLocation. That method checks permissions first and
 * either refreshes at once or asks for them; the answer reaches the view model through the
 * permission callback. openRelatedApp tries a deep link, then the app's launch intent, then a
 * fallback URI. Both helpers show a toast on failure instead of letting the exception escape.
 */
package jp.landetor.paymentrewards

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import jp.landetor.paymentrewards.domain.AppLink
import jp.landetor.paymentrewards.ui.RewardNavigatorScreen
import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel

class MainActivity : ComponentActivity() {
    /**
     * ViewModelLazy looks the instance up on first access and caches it, so onCreate and the
     * permission callback share one view model.
     */
    private val viewModel: RewardNavigatorViewModel by ViewModelLazy(
        RewardNavigatorViewModel::class,
        ViewModelStoreProducer(this),
        DefaultViewModelProviderFactoryProducer(this),
        CreationExtrasProducer(null, this),
    )

    // Either location permission is enough; a refusal of both shows PERMISSION_REQUIRED.
    private val locationPermissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants -> viewModel.onLocationPermissionResult(grants.values.any { it }) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // collectAsState subscribes to the view model's StateFlow while this composition
                // is alive and recomposes the screen on each new value.
                val state by viewModel.uiState.collectAsState()
                // Some callbacks are method references on the view model and others are function
                // objects built around it; the two open callbacks capture the activity as the
                // Context that starts other activities.
                RewardNavigatorScreen(
                    state = state,
                    onRefreshLocation = RefreshLocationFunction(this),
                    onShowDemoLocation = ShowDemoLocationFunction(viewModel),
                    onSelectTab = SetActiveTabFunction(viewModel),
                    onSetStorePickerVisible = SetStorePickerVisibleFunction(viewModel),
                    onSelectCandidate = SelectCandidateFunction(viewModel),
                    onSearchQueryChange = SetSearchQueryFunction(viewModel),
                    onSelectStore = SelectStoreFunction(viewModel),
                    onSearchOnline = SearchStoresOnlineFunction(viewModel),
                    onAddManualStore = viewModel::addManualStore,
                    onCheckForUpdates = CheckForRemoteUpdatesFunction(viewModel),
                    onSetPaymentEnabled = viewModel::setPaymentEnabled,
                    onSetPointEnabled = viewModel::setPointEnabled,
                    onSetRakutenPayConditionMet = viewModel::setRakutenPayConditionMet,
                    onSetRadius = SetNearbySearchRadiusMetersFunction(viewModel),
                    onSetStoreLimit = SetNearbyStoreLimitFunction(viewModel),
                    onOpenApp = { link -> openRelatedApp(this, link) },
                    onOpenUrl = { url -> openExternalUrl(this, url) },
                )
            }
        }
    }

    /**
     * Refreshes directly when fine or coarse location is already granted. Otherwise it requests
     * both, and the view model learns the outcome later through locationPermissionRequest, not
     * from this call.
     */
    fun refreshLocation() {
        if (LOCATION_PERMISSIONS.any { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            viewModel.refreshLocation()
        } else {
            locationPermissionRequest.launch(LOCATION_PERMISSIONS)
        }
    }

    private companion object {
        /**
         * Asking for both lets the user grant only approximate location, which counts as granted
         * both here and in the result callback.
         */
        val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )
    }
}

/**
 * Builds candidate intents in priority order and starts the first one that some activity can
 * handle.
 */
internal fun openRelatedApp(context: Context, link: AppLink) {
    val packageManager = context.packageManager
    val candidates = buildList {
        link.deepLinkUri?.let { deepLink ->
            add(
                Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).apply {
                    // Pinning the deep link to the package stops another app that handles the same
                    // URI from taking it; if the package is not installed, the intent does not
                    // resolve and the next candidate is tried.
                    link.packageName?.let(this::setPackage)
                },
            )
        }
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // entry, so nothing is added in that case.
        link.packageName
            ?.let(packageManager::getLaunchIntentForPackage)
            ?.let(this::add)
        // The fallback is always added, so the list is never empty, though even this intent may
        // fail to resolve.
        add(Intent(Intent.ACTION_VIEW, Uri.parse(link.fallbackUri)))
    }
    // Example: for a link with a deep link and a package that is not installed, neither of the
    // first two candidates resolves, so the fallback URI is chosen.
    val intent = candidates.firstOrNull { it.resolveActivity(packageManager) != null }

    runCatching {
        // Turning a null intent into an exception makes the no-handler case and a startActivity
        // failure share one toast.
        checkNotNull(intent) { "No activity can handle ${link.appLabel}" }
        context.startActivity(intent)
    }.onFailure {
        Toast.makeText(context, "${link.appLabel}を開けませんでした", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Does not check resolution first; a missing handler surfaces as an exception from startActivity
 * and is reported with the toast.
 */
internal fun openExternalUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }.onFailure {
        Toast.makeText(context, "更新ページを開けませんでした", Toast.LENGTH_SHORT).show()
    }
}
