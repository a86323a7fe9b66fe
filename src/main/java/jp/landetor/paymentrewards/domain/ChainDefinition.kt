/*
 * Describes a chain by id and display name, plus a set of alias strings.
 */
package jp.landetor.paymentrewards.domain

data class ChainDefinition(
    val id: String,
    val displayName: String,
    val aliases: Set<String>,
)
