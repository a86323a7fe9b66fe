/*
 * Packages a RewardNavigatorViewModel receiver as a function value that takes an Int and passes it
 * unchanged to setNearbySearchRadiusMeters; no bounds are applied here.
 */
package jp.landetor.paymentrewards

import jp.landetor.paymentrewards.ui.RewardNavigatorViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor (I)V declares a primitive int parameter.
 */
internal class SetNearbySearchRadiusMetersFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        RewardNavigatorViewModel::class.java,
        "setNearbySearchRadiusMeters",
        "setNearbySearchRadiusMeters(I)V",
        0
    ),
    (Int) -> Any? {
    override fun invoke(radiusMeters: Int) {
        (receiver as RewardNavigatorViewModel).setNearbySearchRadiusMeters(radiusMeters)
    }
}
