/*
 * Drives the real screen under Robolectric through the Compose test rule, acting on nodes by their
 * visible text or content description. The helpers scroll a node into view before acting on it,
 * and waitFor polls for text that appears after asynchronous work. Assertions read both the
 * rendered nodes and the view model's uiState. Several tests first report a device fix at the demo
 * point, and the settings test sets its preferences back at the end.
 */
package jp.landetor.paymentrewards.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import jp.landetor.paymentrewards.MainActivity
import jp.landetor.paymentrewards.data.GoogleApiUsageKind
import jp.landetor.paymentrewards.domain.UserPreferences
import jp.landetor.paymentrewards.simulateDeviceFixAtTheDemoPoint
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The screen's controls, each through MainActivity, the bound references and the view model.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RewardNavigatorScreenTest {
    /**
     * Starts a fresh MainActivity for each test.
     */
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    // AndroidViewModelFactory keeps the first Application that Robolectric made in this JVM, so
    // the view model's own Application is the one whose services and preferences it uses.
    private val viewModel get() = ViewModelProvider(composeRule.activity)[RewardNavigatorViewModel::class.java]

    /**
     * onNode requires exactly one match, so the screen must show a single text field when this is
     * called.
     */
    private fun type(text: String) = composeRule.onNode(hasSetTextAction()).performScrollTo().performTextInput(text)

    private fun click(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Polls for up to 15 seconds until any node shows this exact text, as the location and search
     * results arrive asynchronously.
     */
    private fun waitFor(text: String) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun pickingANearbyCandidate() {
        // Three nearby candidates are listed before any location request. Picking one selects that
        // store and shows its 7% total.
        click("近くの候補（3件）")
        click("マクドナルド ○○店")
        composeRule.onNodeWithText("合計 7%").assertExists()
        assertEquals("mcdonalds-demo", viewModel.uiState.value.selectedStore?.store?.id)
    }

    @Test
    fun localSearchAndSelectingAResult() {
        type("ローソン")
        click("ローソン 銀座○○店")
        composeRule.onNodeWithText("手動選択").assertExists()
        composeRule.onNodeWithText("ローソン 銀座○○店").assertExists()
    }

    @Test
    fun aStorePickedWhileTheLocationLookupRunsStaysPicked() {
        composeRule.activity.simulateDeviceFixAtTheDemoPoint()
        type("ローソン")
        // Both calls in one main-thread turn, so the pick lands before the lookup can finish.
        composeRule.runOnIdle {
            viewModel.refreshLocation()
            viewModel.selectStore(viewModel.uiState.value.searchResults.first())
        }
        // Waits until the view model's scope has no child jobs left, that is, until the lookup has
        // finished. Only then can the check show that the lookup did not replace the manual pick.
        composeRule.waitUntil(15_000) { viewModel.viewModelScope.coroutineContext.job.children.none() }
        composeRule.onNodeWithText("手動選択").assertExists()
        composeRule.onNodeWithText("ローソン ○○駅前店").assertExists()
    }

    @Test
    fun googleTextSearchMeasuresTheResultFromTheLastFix() {
        composeRule.activity.simulateDeviceFixAtTheDemoPoint()
        click("現在地")
        // Waits for a nearby place, so the fix is in place before the text search runs.
        waitFor("セブン-イレブン 丸の内店")

        type("ビックカメラ")
        click("Googleで検索")
        waitFor("Google Placesの検索結果")
        click("ビックカメラ 有楽町店")
        // The distance of 900 m and the low confidence are measured from that fix.
        composeRule.onNodeWithText("900m　確度：低").assertExists()
        composeRule.onNodeWithText("合計 約11.5%").assertExists()
    }

    @Test
    fun googleSearchIsCountedInTheApiUsage() {
        val before = viewModel.uiState.value.apiUsage.item(GoogleApiUsageKind.TEXT_SEARCH).used
        type("はま寿司")
        click("Googleで検索")
        waitFor("Google Placesの検索結果")
        click("設定")
        // The label shows the new count out of a limit of 4500 and the remainder after this
        // search. For example, starting from 0 it reads "1 / 4500（残り4499）".
        composeRule.onNodeWithText("Text Search (New)：${before + 1} / 4500（残り${4499 - before}）").assertExists()
    }

    @Test
    fun storeTypedByHand() {
        type("謎のカフェ 駅前")
        click("この名前で選ぶ")
        composeRule.onNodeWithText("謎のカフェ 駅前").assertExists()
        // A name typed by hand matches no chain, so the screen shows that no point-card conditions
        // are registered.
        composeRule.onNodeWithText("この店舗のポイントカード条件は登録されていません。").assertExists()
    }

    @Test
    fun conditionsListTheActiveCatalogue() {
        click("還元条件")
        // The conditions view shows the version of the bundled catalog, a chain and program
        // pairing, and the payment section.
        composeRule.onNodeWithText("還元ルール 版 20260910（同梱）").assertExists()
        composeRule.onNodeWithText("セブン-イレブン × セブンアプリ（7iD）").assertExists()
        composeRule.onNodeWithText("決済の還元").assertExists()
    }

    @Test
    fun eachSettingIsSavedAndTheRecommendationRecomputed() {
        val saved = viewModel.uiState.value.preferences
        click("設定")
        // Chips are toggled through their content descriptions.
        composeRule.onNodeWithContentDescription("三井住友カード（NL）").performScrollTo().performClick()
        composeRule.onNodeWithContentDescription("Pontaカード").performScrollTo().performClick()
        composeRule.onNodeWithContentDescription("楽天Payの条件を達成（1.5%）").performScrollTo().performClick()
        // Under NATIVE graphics performScrollTo doesn't bring a chip's row into view: the heading below it does.
        composeRule.onNodeWithText("表示する店舗数").performScrollTo()
        click("2km")
        composeRule.onNodeWithText("Google APIの使用量", substring = true).performScrollTo()
        click("10件")
        click("おすすめ")
        composeRule.onNodeWithText("合計 約2.5%").assertExists()

        // A second view model built on the same Application reads the saved preferences, which
        // proves each setter persisted its value and did not only change uiState.
        val reloaded = RewardNavigatorViewModel(viewModel.getApplication()).uiState.value.preferences
        assertEquals(
            UserPreferences(
                enabledPaymentMethodIds = saved.enabledPaymentMethodIds - "smbc_nl",
                enabledPointProgramIds = saved.enabledPointProgramIds - "ponta",
                rakutenPayConditionMet = true,
                nearbySearchRadiusMeters = 2000,
                nearbyStoreLimit = 10,
            ),
            reloaded,
        )
        // はま寿司 銀座店, the seventh place, lies 1.5km away: it is listed only within 2km and past five.
        composeRule.activity.simulateDeviceFixAtTheDemoPoint()
        click("現在地")
        waitFor("はま寿司 銀座店")
        // Puts the toggles back and sets the radius to 350 and the limit to 20. The saved
        // preferences outlive this test in the Application shared across the JVM.
        viewModel.apply {
            setPaymentEnabled("smbc_nl", true)
            setPointEnabled("ponta", true)
            setRakutenPayConditionMet(false)
            setNearbySearchRadiusMeters(350)
            setNearbyStoreLimit(20)
        }
    }
}
