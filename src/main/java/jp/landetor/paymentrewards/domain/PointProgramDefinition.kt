/*
 * Immutable description of one point program, its app link and tie-break rank.
 */
package jp.landetor.paymentrewards.domain

data class PointProgramDefinition(
    val id: String,
    val displayName: String,
    val shortName: String,
    val link: AppLink,
    val tieBreakPriority: Int,
)
