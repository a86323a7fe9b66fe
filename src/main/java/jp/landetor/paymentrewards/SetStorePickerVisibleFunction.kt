/*
 * Packages a RewardNavigatorViewModel receiver as a function value that takes a Boolean, so both
 * showing and hiding the store picker go through setStorePickerVisible with that flag.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetStorePickerVisibleFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        RewardNavigatorViewModel::class.java,
        "setStorePickerVisible",
        "setStorePickerVisible(Z)V",
        0
    ),
    (Boolean) -> Any? {
    override fun invoke(visible: Boolean) {
        (receiver as RewardNavigatorViewModel).setStorePickerVisible(visible)
    }
}
