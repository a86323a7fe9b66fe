/*
 * Adapts a RewardNavigatorViewModel receiver to a one-argument function value that forwards each
 * StoreCandidate it receives to selectCandidate.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.domain.StoreCandidate
import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity of 1 and the descriptor naming a StoreCandidate parameter must match selectCandidate's
 * signature.
 */
internal class SelectCandidateFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        RewardNavigatorViewModel::class.java,
        "selectCandidate",
        "selectCandidate(Ljp/landetor/paymentrewards/domain/StoreCandidate;)V",
        0
    ),
    (StoreCandidate) -> Any? {
    override fun invoke(candidate: StoreCandidate) {
        (receiver as RewardNavigatorViewModel).selectCandidate(candidate)
    }
}
