/*
 * Adapts a RewardNavigatorViewModel receiver to a function value that takes an AppTab and passes
 * it to setActiveTab, so the tab switch can be handed around as a callback.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.ui.AppTab
import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetActiveTabFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        RewardNavigatorViewModel::class.java,
        "setActiveTab",
        "setActiveTab(Ljp/landetor/paymentrewards/ui/AppTab;)V",
        0
    ),
    (AppTab) -> Any? {
    override fun invoke(tab: AppTab) {
        (receiver as RewardNavigatorViewModel).setActiveTab(tab)
    }
}
