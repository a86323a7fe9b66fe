/*
 * Packages a RewardNavigatorViewModel receiver as a no-argument function value that calls
 * showDemoLocation each time it is invoked.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ShowDemoLocationFunction(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        RewardNavigatorViewModel::class.java,
        "showDemoLocation",
        "showDemoLocation()V",
        0
    ),
    () -> Any? {
    /**
     * Returns Unit, which satisfies the Any? result of the function type.
     */
    override fun invoke() {
        (receiver as RewardNavigatorViewModel).showDemoLocation()
    }
}
