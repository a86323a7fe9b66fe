/*
 * Turns a RewardNavigatorViewModel receiver into a no-argument function value that runs
 * searchStoresOnline on each invocation.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SearchStoresOnlineFunction(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        RewardNavigatorViewModel::class.java,
        "searchStoresOnline",
        "searchStoresOnline()V",
        0
    ),
    () -> Any? {
    /**
     * Throws ClassCastException here if the receiver was constructed with any other type.
     */
    override fun invoke() {
        (receiver as RewardNavigatorViewModel).searchStoresOnline()
    }
}
