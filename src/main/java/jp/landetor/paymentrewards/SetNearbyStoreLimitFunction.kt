/*
 * Packages a RewardNavigatorViewModel receiver as a function value that forwards its Int argument
 * unchecked to setNearbyStoreLimit, so zero or negative limits pass straight through.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetNearbyStoreLimitFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        RewardNavigatorViewModel::class.java,
        "setNearbyStoreLimit",
        "setNearbyStoreLimit(I)V",
        0
    ),
    (Int) -> Any? {
    override fun invoke(limit: Int) {
        (receiver as RewardNavigatorViewModel).setNearbyStoreLimit(limit)
    }
}
