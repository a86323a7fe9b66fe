/*
 * Runs MainActivity under Robolectric with a Compose rule and checks four screens end to end.
 * These are the start state with the demo store, a current location request answered by a
 * simulated device fix, the permission request and its refusal, and launching a payment app from
 * its button. Every check looks for visible Japanese text, so changing a label or a catalogue rate
 * changes what these tests must find.
 */
package jp.landetor.paymentrewards

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private val application = ApplicationProvider.getApplicationContext<Application>()

    /** The start job; README's start command runs this test alone and reads the printed screen. */
    @Test
    fun startShowsTheDemoStoreAndItsRecommendation() {
        composeRule.waitForIdle()
        // Prints the whole semantics tree with no depth limit, so the complete start screen ends
        // up in the test output.
        println(composeRule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        // Exactly two nodes must carry this text, one of them the demo location button.
        composeRule.onAllNodesWithText("サンプル位置").assertCountEquals(2)
        composeRule.onNodeWithText("はま寿司 ○○店").assertExists()
        composeRule.onNodeWithText("合計 約7.5%").assertExists()
        composeRule.onNodeWithText("楽天ポイントカード　会計前に提示　約0.5%").assertExists()
        composeRule.onNodeWithText("三井住友カード（NL）　スマホのVisaタッチ　7%").assertExists()
    }

    @Test
    fun currentLocationWithADeviceFixEndsOnTheNearestPlace() {
        // The permission and the fix are in place before the click, so the request does not stop
        // at the permission prompt.
        composeRule.activity.simulateDeviceFixAtTheDemoPoint()
        composeRule.onNodeWithText("現在地").performScrollTo().performClick()
        // The location request runs asynchronously, so the test polls for the nearest store for up
        // to 15 s instead of waiting for idle once.
        composeRule.waitUntil(15_000) {
            composeRule.onAllNodesWithText("セブン-イレブン 丸の内店").fetchSemanticsNodes().isNotEmpty()
        }
        // 端末測位 marks the answer as coming from the device fix.
        composeRule.onNodeWithText("端末測位").assertExists()
        composeRule.onNodeWithText("合計 10%").assertExists()
    }

    @Test
    fun currentLocationWithoutPermissionAsksAndARefusalShowsPermissionRequired() {
        composeRule.onNodeWithText("現在地").performScrollTo().performClick()
        composeRule.waitForIdle()
        // Robolectric records the activity's last permission request, which tells the test the
        // request code and the permissions it asked for.
        val request = shadowOf(composeRule.activity).lastRequestedPermission
        assertEquals(true, request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        // Answering DENIED for every requested permission stands in for the user refusing the
        // system prompt.
        composeRule.activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
        )
        composeRule.onNodeWithText("位置情報が必要").assertExists()
    }

    @Test
    fun paymentButtonStartsThePaymentApp() {
        val walletPackage = "com.google.android.apps.walletnfcrel"
        val component = ComponentName(walletPackage, "$walletPackage.Main")
        // Registering a launcher activity for the wallet package makes that app look installed, so
        // its launch intent can resolve.
        shadowOf(application.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(
                component,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
            )
        }

        composeRule.onNodeWithText("Google Walletを開く").performScrollTo().performClick()
        // Robolectric records the started intent instead of launching it, so the test compares
        // that intent's component.
        val started = shadowOf(composeRule.activity).nextStartedActivity
        assertEquals(component, started.component)
    }
}
