/*
 * Packages a RewardNavigatorViewModel receiver as a function value that forwards each query string
 * to setSearchQuery as received, without trimming or filtering it.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetSearchQueryFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        RewardNavigatorViewModel::class.java,
        "setSearchQuery",
        "setSearchQuery(Ljava/lang/String;)V",
        0
    ),
    (String) -> Any? {
    override fun invoke(query: String) {
        (receiver as RewardNavigatorViewModel).setSearchQuery(query)
    }
}
