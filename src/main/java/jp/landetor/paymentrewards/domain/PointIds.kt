/*
 * Gathers point program id strings as compile-time constants, so callers avoid retyping the
 * literals.
 */
package jp.landetor.paymentrewards.domain

object PointIds {
    const val VPOINT = "v_points"
    const val BIC_CAMERA = "bic_camera_points"
    const val JRE = "jre_point"
    const val RAKUTEN = "rakuten_points"
    const val DPOINT = "d_points"
    const val PONTA = "ponta"
    const val SEVEN_APP = "seven_app"
}
