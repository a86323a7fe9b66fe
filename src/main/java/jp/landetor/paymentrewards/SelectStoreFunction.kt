/*
 * Adapts a RewardNavigatorViewModel receiver to a function value that forwards each Store passed
 * in to selectStore.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.domain.Store
import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectStoreFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        RewardNavigatorViewModel::class.java,
        "selectStore",
        "selectStore(Ljp/landetor/paymentrewards/domain/Store;)V",
        0
    ),
    (Store) -> Any? {
    /**
     * The receiver is cast on every call rather than held as a typed field.
     */
    override fun invoke(store: Store) {
        (receiver as RewardNavigatorViewModel).selectStore(store)
    }
}
