/*
 * Wraps a receiver as a no-argument function that calls MainActivity.refreshLocation; the
 * receiver's type is checked only by the cast, when the function is invoked.
 */
package jp.landetor.paymentrewards

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RefreshLocationFunction(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        MainActivity::class.java,
        "refreshLocation",
        "refreshLocation()V",
        0
    ),
    () -> Any? {
    override fun invoke() {
        (receiver as MainActivity).refreshLocation()
    }
}
