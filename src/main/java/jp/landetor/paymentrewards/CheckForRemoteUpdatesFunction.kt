/*
 * Packages a RewardNavigatorViewModel receiver as a no-argument function value that runs
 * checkForRemoteUpdates each time it is invoked.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity, owner, name and JVM descriptor passed here must stay in step with the target method.
 */
internal class CheckForRemoteUpdatesFunction(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        RewardNavigatorViewModel::class.java,
        "checkForRemoteUpdates",
        "checkForRemoteUpdates()V",
        0
    ),
    () -> Any? {
    override fun invoke() {
        (receiver as RewardNavigatorViewModel).checkForRemoteUpdates()
    }
}
